/*
 * Starts a licensed application from a bundled properties resource. It first requires key material
 * and built-in licenses from KeyProvider, then searches stored and built-in licenses for a type
 * "1.0" signature certificate accepted by LicenseFilter. If none is found, it shows the License
 * Manager once and searches again. It then decodes RSA keys from type "1" certificates, builds one
 * RsaClassLoader per key over the configured class path, and invokes the first public static void
 * main(String[]) it can load. The shared static state (the loaded properties and the guiAvailable
 * probe) is set by static initializers before main runs, and each refusal in run ends the JVM with
 * status 1000.
 */
package app.launcher;

import crypto.rsa.RsaClassLoader;
import app.license2.BinaryCodec;
import app.license2.Certificate;
import app.license2.KeyProvider;
import app.license2.License;
import app.license2.LicenseDateRegistry;
import app.license2.LicenseFilter;
import app.license.LicenseStorage;
import app.license.ui.LicenseManagerApp;
import app.license.ui.EssMetalTheme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class Launcher implements Runnable {

/**
 * Resource name handed to getResourceAsStream in the static block below; a relative name like this
 * resolves against this class's package.
 */
public static final String propertiesResource = new String (new byte[] {97,112,112,108,105,99,97,116,105,111,110,46,112,114,111,112,101,114,116,105,101,115});    //$NON-NLS-1$

/**
 * Key whose value run loads as the class to start, through each RsaClassLoader.
 */
public static final String mainClassKey = new String(new byte[] {97,112,112,108,105,99,97,116,105,111,110,46,109,97,105,110,99,108,97,115,115});    //$NON-NLS-1$

/**
 * Key whose value run splits into class path entries, each resolved against the launcher's own
 * directory by resolveFile.
 */
public static final String classPathKey = new String(new byte[] {97,112,112,108,105,99,97,116,105,111,110,46,99,108,97,115,115,112,97,116,104});  //$NON-NLS-1$

/**
 * Key read by productName.
 */
public static final String productKey   = new String(new byte[] {97,112,112,108,105,99,97,116,105,111,110,46,112,114,111,100,117,99,116});  //$NON-NLS-1$

/**
 * Prefix for numbered link entries; getLinkProperties appends "." and an index to this key and to
 * linkTargetKey.
 */
public static final String linkNameKey   = new String(new byte[] {97,112,112,108,105,99,97,116,105,111,110,46,108,105,110,107,46,110,97,109,101});  //$NON-NLS-1$

public static final String linkTargetKey   = new String(new byte[] {97,112,112,108,105,99,97,116,105,111,110,46,108,105,110,107,46,116,97,116,103,101,116});  //$NON-NLS-1$

/**
 * Returns the fixed text "BROKEN PRODUCT" when the properties or the product key are missing. When
 * KeyProvider has no keys, the name is prefixed instead, so a value of "X" becomes
 * "Broken/Tampered X".
 */
public static final String productName()
 {
  String s=(properties==null?null:properties.getProperty(productKey,null));
  
  if (s==null)
   return "BROKEN PRODUCT";

  PublicKey[] allowedKeys=KeyProvider.getInstance().getKeys();

  if ((allowedKeys==null)||(allowedKeys.length==0))
   s="Broken/Tampered "+s;

  return s;
 }

/**
 * Builds a name-to-target table from numbered pairs, whose numbering may start at 0 or 1. Reading
 * stops at the first index where either half is missing, so a gap ends the list: with name.0,
 * target.0 and name.1 present but target.1 missing, one entry results. A repeated link name keeps
 * the later target.
 */
public static final Properties getLinkProperties()
 {
  if ((properties==null)||(properties.isEmpty()))
   return new Properties();

  int start=-1;

  if (properties.getProperty(linkNameKey+".0")!=null)
   start=0;
  else
  if (properties.getProperty(linkNameKey+".1")!=null)
   start=1;

  if (start<0)
   return new Properties();

  Properties props=new Properties();

  for (int index=start;;index++)
   {
    String linkName=properties.getProperty(linkNameKey+"."+index);
    String linkTarget=properties.getProperty(linkTargetKey+"."+index);

    if ((linkName==null)||(linkTarget==null))
     break;

    props.setProperty(linkName,linkTarget);
   }

  return props;
 }

/**
 * Prefix to which run appends 0, 1, 2 and so on directly, with no separator, stopping at the first
 * missing index.
 */
public static final String autostartKey  = new String(new byte[] {97,117,116,111,115,116,97,114,116,46}); //$NON-NLS-1$

/**
 * Stays null when the resource is missing or fails to load; every reader tests for null first.
 */
private static Properties properties=null;

static {
        properties=null;
        
        InputStream in=null;
        
        try {
             // The private no-arg constructor exists only for this call. A missing resource yields
             // a null stream, and the resulting exception from load is caught below.
             in=new Launcher().getClass().getResourceAsStream(propertiesResource);    //Load the properties resource

             properties=new Properties();
             
             properties.load(in);
            }
        catch (Exception exc)
         {
          // Reset so that a partly filled table is never used; callers treat null as "no
          // configuration".
          properties=null;
         } 
        finally 
         {
          try {
               // The empty catch also absorbs the failure of this call when the stream is null.
               in.close();
              }
          catch (Exception xxx)
           {
           }
         }
       }

private static final boolean guiAvailable;

static {                                                                        //Probe whether a window can be created at all
        // Any Throwable while creating or disposing a frame, including a headless environment,
        // marks the GUI as unavailable. The exit helpers then print to stderr instead of opening
        // dialogs.
        boolean available;

        try {
             JFrame frame=new JFrame(new String(new byte[] {84,101,115,116}));
             frame.validate();
             frame.invalidate();
             frame.dispose();
             available=true;
            }
        catch (Throwable t)
         {
          available=false;
         }

        guiAvailable=available;
       }

/**
 * Handed unchanged to the target main method by reflection.
 */
private String[] arguments=null;
/**
 * Computed lazily by resolveFile and reused for every class path entry.
 */
private File baseDirectory=null;

private Launcher() { }

private Launcher(String[] arguments) { this.arguments=arguments; }

/**
@param args The arguments passed to the application
*/

public static void main(String[] args) {
                                
                                        // Only Exceptions escaping run are reported here, using
                                        // toString when the message is null. Errors propagate
                                        // normally.
                                        try {
                                             new Launcher(args).run();
                                            }
                                        catch (Exception exc)
                                         {
                                          String msg=exc.getMessage();
                                          
                                          if (msg==null)
                                           msg=exc.toString();

                                          exitWithError(msg,"Error launching application");
                                         }
                                       }

public void run()
 {
  // Both arrays must be non-empty; the allowed keys drive both filtering passes below.
  PublicKey[] allowedKeys1=KeyProvider.getInstance().getKeys();
  License[] theseLicenses=KeyProvider.getInstance().getLicenses();

  if ((allowedKeys1==null)||(allowedKeys1.length==0)||(theseLicenses==null)||(theseLicenses.length==0))
   {
    exitWithMessages(
                     new String[] {"The product failed to initialize.",  //$NON-NLS-1$
                                   " ",                                  //$NON-NLS-1$
                                   "This is commonly caused by a broken download,", //$NON-NLS-1$
                                   "incompatible Java Virtual Machine or tampering", //$NON-NLS-1$
                                   "of the Product data.",               //$NON-NLS-1$
                                   " ",                                  //$NON-NLS-1$
                                   "Please check if your download is correct, and that", //$NON-NLS-1$
                                   "a compatible version of the Java Virtual machine", //$NON-NLS-1$
                                   "is used.",                           //$NON-NLS-1$
                                   " ",                                  //$NON-NLS-1$
                                   "If this problem persists, contact your supplier", //$NON-NLS-1$
                                   "and notify them of this error message."}, //$NON-NLS-1$
                     "Product initialization failed."                    //$NON-NLS-1$
                    );
    return;
   }

  // A copy used later to read the main class and class path; the autostart scan below reads the
  // shared table directly.
  Properties props=(properties==null?null:(Properties)properties.clone());

  if ((props==null)||(props.getProperty(mainClassKey)==null)||(props.getProperty(classPathKey)==null))
   {
    exitWithMessages(
                     new String[] {"The product failed to initialize.",      //$NON-NLS-1$
                                   " ",                                      //$NON-NLS-1$
                                   "The configuration of this product could not be loaded.", //$NON-NLS-1$
                                   "This is typically caused by a broken download.", //$NON-NLS-1$
                                   "This can also be caused if the product's files have", //$NON-NLS-1$
                                   "been modified by an external application.", //$NON-NLS-1$
                                   " ",                                      //$NON-NLS-1$
                                   "Please try to install a fresh download.", //$NON-NLS-1$
                                   " ",                                      //$NON-NLS-1$
                                   "If this problem persists, contact your supplier", //$NON-NLS-1$
                                   "and notify them of this error message.", //$NON-NLS-1$
                                  }, //$NON-NLS-1$
                    "Product initialization failed."                       //$NON-NLS-1$
                   );
    return;
   }
 
  // A single timestamp, used both for registering autostart dates and for both license filtering
  // passes.
  Date today=new Date();

  for (int autostart=0;;autostart++)
   {
    // Each value found, e.g. under the prefix followed by "0" and then "1", is a type that gets
    // today's date in LicenseDateRegistry.
    String type=properties.getProperty(autostartKey+autostart,(String)null);

    if (type==null)
     break;

    LicenseDateRegistry.getInstance().setDate(type,today);
   }

  boolean isAllowed=false;
  // Counts passes of the labelled loop. The break condition below lets the loop run at most twice:
  // a first search, then one more search after the License Manager closes.
  int loops=0;

  donejumpmark :

  for (;;loops++)                                                    //At most two attempts, the License Manager is shown in between
   {
    // Read on each pass, so the second pass sees any dates recorded while the manager was open.
    Map startDates=LicenseDateRegistry.getInstance().getAllDates();  //From registry

    LicenseStorage storage=new LicenseStorage();

    License[] homeStoreLicenses=null;

    // Load failures are ignored, so each store contributes whatever getLicenses returns
    // afterwards.
    if (storage.getHomeStore()!=null)
     {
      try {
           storage.getHomeStore().load();
          }
      catch (IOException ignore)
       {
       }

      homeStoreLicenses=storage.getHomeStore().getLicenses();
     }

    License[] appLicenses=null;

    if (storage.getAppStore()!=null)
     {
      try {
           storage.getAppStore().load();
          }
      catch (IOException ignore)
       {
       }

      appLicenses=storage.getAppStore().getLicenses();
     }

    // Order of the combined list: home store, then app store, then the licenses KeyProvider
    // supplied.
    appLicenses=combineLicenses(homeStoreLicenses,appLicenses);

    License[] mixedLicenses=combineLicenses(appLicenses,theseLicenses);

    for (int loops1=0;loops1<allowedKeys1.length;loops1++)
     {
      // Feature "1.0" filtering is repeated for each allowed key. Any surviving license holding a
      // non-null certificate of type "1.0" sets the flag, which never goes back to false.
      License[] filteredLicenses1=LicenseFilter.filterByFeature(mixedLicenses,allowedKeys1[loops1],today,startDates,"1.0");

      if ((filteredLicenses1==null)||(filteredLicenses1.length==0))
       continue;
       
      for (int loops2=0;loops2<filteredLicenses1.length;loops2++)
       {
        License license=filteredLicenses1[loops2];

        if (license==null)
         continue;
     
        Certificate[] certificates=license.getSignatures();
      
        if ((certificates==null)||(certificates.length==0))
         continue;
      
        for (int loops3=0;loops3<certificates.length;loops3++)
         {
          Certificate cert=certificates[loops3];
      
          if ((cert!=null)&&("1.0".equals(cert.getType()))) //$NON-NLS-1$
           {
            isAllowed=true;
           }
         }
       }
     }

    if ((isAllowed)||(loops>0))
     break donejumpmark;
    
    // Monitor on which this thread blocks until the manager's listener calls notifyAll.
    Object lock=new Object();

    try {
         // The look-and-feel is set by class name. A failure leaves the current one in place, and
         // the theme below still applies to the Metal look.
         UIManager.setLookAndFeel(new String(new byte[] {99,111,109,46,105,110,99,111,114,115,46,112,108,97,102,46,107,117,110,115,116,115,116,111,102,102,46,75,117,110,115,116,115,116,111,102,102,76,111,111,107,65,110,100,70,101,101,108})); //$NON-NLS-1$
        }
    catch (Exception ignore)
     {
     }

    try {
         MetalLookAndFeel.setCurrentTheme(new EssMetalTheme());
        }
    catch (Exception ignore)
     {
     }
     
    // The listener passed to showWindow is the only thing that wakes the waiting thread below.
    LicenseManagerApp app=new LicenseManagerApp(null);
    app.showWindow(new ActionListener() {
                                         public void actionPerformed(ActionEvent e)
                                          {
                                           synchronized(lock) { lock.notifyAll(); }
                                          }
                                        }
                  );
                  
    synchronized(lock) {
                        // An interrupt is swallowed and also ends the wait. Either way loops
                        // becomes 1, and the next pass exits the loop whatever it finds.
                        try { lock.wait(); }
                        catch (InterruptedException dummy) {}
                       }
   }

  // Reached after the second pass when neither search found a type "1.0" certificate.
  if (!isAllowed)
   {
    exitWithMessages(
                         new String[] {"No license was found that allows",      //$NON-NLS-1$
                                       "The startup of this Product.",          //$NON-NLS-1$
                                       " ",                                     //$NON-NLS-1$
                                       "Please run the License Manager and import", //$NON-NLS-1$
                                       "a license to unlock this Product."},    //$NON-NLS-1$
                        "No startup license found."                           //$NON-NLS-1$
                       );
    return;
   }

  Map startDates=LicenseDateRegistry.getInstance().getAllDates();                                                                //Re-read the dates: May have been modified in the meantime

  ArrayList verificationKeys=new ArrayList();
  
  // Only licenses from KeyProvider are searched here. The store licenses loaded above take no part
  // in choosing verification keys.
  License[] allLicenses=combineLicenses(theseLicenses,KeyProvider.getInstance().getLicenses());
  
  for (int loops1=0;loops1<allowedKeys1.length;loops1++)
   {
    // Feature "1" is used here, unlike the "1.0" check above; only certificates of type "1" yield
    // keys.
    License[] filteredLicenses1=LicenseFilter.filterByFeature(allLicenses,allowedKeys1[loops1],today,startDates,"1");
    
    for (int loops2=0;loops2<filteredLicenses1.length;loops2++)
     {
      License license=filteredLicenses1[loops2];

      if (license==null)
       continue;
     
      Certificate[] certificates=license.getSignatures();
      
      for (int loops3=0;loops3<certificates.length;loops3++)
       {
        Certificate cert=certificates[loops3];
        
        if ((cert!=null)&&("1".equals(cert.getType())))
         {
          byte[] data=cert.getData();

          if (data!=null)
           {
            try {
                 // Each certificate's data is decoded from offset 0. Undecodable data is skipped,
                 // so a license can contribute zero or several keys.
                 PublicKey keynew=BinaryCodec.readKey(data,0);
                 verificationKeys.add(keynew);
                }
            catch (Exception ignore)
             {
             }
           }
         }
       }
     }
   }

  // Without at least one decoded key, no class loader can be built.
  if (verificationKeys.isEmpty())
   {
    exitWithMessages(
                         new String[] {"The integrity of this Product has been", //$NON-NLS-1$
                                       "badly compromised, rendering it unstartable.", //$NON-NLS-1$
                                      " ",                                        //$NON-NLS-1$
                                      "Please try to install a fresh download.",   //$NON-NLS-1$
                                      " ",
                                      "If this problem persists, contact your supplier", //$NON-NLS-1$
                                      "and notify them of this error message."}, //$NON-NLS-1$
                        "Integrity failure."                                  //$NON-NLS-1$
                       );
    return;
   }


  String classpath=props.getProperty(classPathKey);

  URL[] urls=new URL[0];
  
  // A blank class path leaves zero URLs. Otherwise separators are whitespace, comma, colon and
  // semicolon, so "lib/a.jar;lib/b.jar" gives two URLs resolved against the launcher's directory.
  if (classpath.trim().length()!=0)
   {
    StringTokenizer tokenizer=new StringTokenizer(classpath," \r\n\t,:;");
    
    // Sized from the token count before iterating. An entry whose URL cannot be formed stays null
    // in the array.
    urls=new URL[tokenizer.countTokens()];

    for (int index=0;tokenizer.hasMoreTokens();index++)
     {
      try {
           urls[index]=resolveFile(tokenizer.nextToken()).toURL();
          }
      catch (MalformedURLException ignore)
       {
        urls[index]=null;
       }
     }
   }
  
  String mainclass=props.getProperty(mainClassKey);

  // Set once any key's loader finds the main class; it selects which failure message appears
  // below.
  boolean many=false;
  
  Class mainclazz=null;
  Method mainmethod=null;
  
  // Each RsaClassLoader delegates to the loader that loaded this launcher.
  ClassLoader parent=getClass().getClassLoader();

  // Keys are tried in collection order, and non-RSA keys are skipped. Each RSA key gets its own
  // loader over the same URLs, built from its modulus and exponent. The loop stops at the first
  // class exposing a usable main method, so a later key is tried only when earlier ones fail.
  for (Iterator iterator=verificationKeys.iterator();iterator.hasNext();)
   {
    PublicKey key=(PublicKey)iterator.next();
    
    if (key instanceof RSAPublicKey)
     {
      mainclazz=null;
      
      RSAPublicKey rsa=(RSAPublicKey)key;
      
      ClassLoader cl=new RsaClassLoader(urls,parent,rsa.getModulus(),rsa.getPublicExponent());
      
      try {
           mainclazz=cl.loadClass(mainclass);
          }
      catch (ClassNotFoundException ignore)
       {
        mainclazz=null;
       }

      if (mainclazz!=null)
       {
        many=true;

        mainmethod=null;

        try {
             // String[].class is cached in the static field on first use.
             mainmethod=mainclazz.getDeclaredMethod("main",new Class[] {(stringArrayClass!=null?stringArrayClass: //$NON-NLS-1$
                                                                         (stringArrayClass=String[].class))});
            }
        catch (Exception ignore)
         {
          mainmethod=null;
         }

        if (mainmethod!=null)
         {
          int modifiers=mainmethod.getModifiers();
          
          // Both bits must be present: a public non-static main masks to PUBLIC alone, which
          // differs from PUBLIC|STATIC, so it is rejected. A non-void main is rejected next.
          if ((modifiers&(Modifier.PUBLIC|Modifier.STATIC))!=(Modifier.PUBLIC|Modifier.STATIC))
           mainmethod=null;
          else
          if (!mainmethod.getReturnType().equals(Void.TYPE))
           mainmethod=null;
          else
           break;
         }
       }
     }
   }

  // Reached when the last key tried produced no class or no acceptable main.
  if ((mainmethod==null)||(mainclazz==null))
   {
    String[] errormessages=(many?
                            new String[] {"Could not start product application.",   //$NON-NLS-1$
                                          " ",                               //$NON-NLS-1$
                                          "A main startup class was found, but no",           //$NON-NLS-1$
                                          "main method was located.",                         //$NON-NLS-1$
                                          " ",                               //$NON-NLS-1$
                                          "Typically this error may occure if the", //$NON-NLS-1$
                                          "download is broken or incomplete, or if", //$NON-NLS-1$
                                          "the product's files were modified by an",    //$NON-NLS-1$
                                          "external program, or have been deliberately",  //$NON-NLS-1$
                                          "tampered with."}: //$NON-NLS-1$
                            new String[] {"Could not start product application.",   //$NON-NLS-1$
                                          " ",                               //$NON-NLS-1$
                                          "No main startup class was found.",        //$NON-NLS-1$
                                          " ",                               //$NON-NLS-1$
                                          "Typically this error may occure if the", //$NON-NLS-1$
                                          "download is broken or incomplete, or if", //$NON-NLS-1$
                                          "the product's files were modified by an",    //$NON-NLS-1$
                                          "external program, or have been deliberately",  //$NON-NLS-1$
                                          "tampered with."});          //$NON-NLS-1$

    exitWithMessages(
                         errormessages,                                  //$NON-NLS-1$
                        "Application startup failed."                         //$NON-NLS-1$
                       );
    return;
   }

  try {
       // Allows invocation even when the class itself is not public. For a static method the
       // receiver argument is ignored.
       mainmethod.setAccessible(true);
       // The argument array is wrapped so the whole String[] arrives as main's single parameter.
       mainmethod.invoke(mainclazz,new Object[] {arguments});
      }
  catch (IllegalArgumentException e)
   {
    exitWithMessages(
                     buildErrorLines(new String[] {"The application has failed due to an internal exception.",  //$NON-NLS-1$
                                                   "If this problem persists, please report the following:", //$NON-NLS-1$
                                                   " "},e),                      //$NON-NLS-1$
                    "Application failed."                                 //$NON-NLS-1$
                   );
   }
  catch (IllegalAccessException e)
   {
    exitWithMessages(
                     buildErrorLines(new String[] {"The application has failed due to an internal exception.",  //$NON-NLS-1$
                                                   "If this problem persists, please report the following:", //$NON-NLS-1$
                                                   " "},e),                      //$NON-NLS-1$
                    "Application failed."                                 //$NON-NLS-1$
                   );
   }
  catch (InvocationTargetException e)
   {
    // Unwraps to the exception actually thrown by the application's main, so its own stack trace
    // is shown.
    Throwable etemp=e.getTargetException();
    if (etemp==null) etemp=e;
    exitWithMessages(
                     buildErrorLines(new String[] {"The application has failed due to an internal exception.",  //$NON-NLS-1$
                                                   "If this problem persists, please report the following:", //$NON-NLS-1$
                                                   " "},etemp),                      //$NON-NLS-1$
                     "Application failed."                                 //$NON-NLS-1$
                   );
   }
  catch (RuntimeException e)
   {
    exitWithMessages(
                     buildErrorLines(new String[] {"The application has failed due to an internal exception.",  //$NON-NLS-1$
                                                   "If this problem persists, please report the following:", //$NON-NLS-1$
                                                   " "},e),                      //$NON-NLS-1$
                    "Application failed."                                 //$NON-NLS-1$
                   );
   }
  catch (Exception e)
   {
    exitWithMessages(
                     buildErrorLines(new String[] {"The application has failed due to an internal exception.",  //$NON-NLS-1$
                                                   "If this problem persists, please report the following:", //$NON-NLS-1$
                                                   " "},e),                      //$NON-NLS-1$
                     "Application failed."                                 //$NON-NLS-1$
                   );
   }
  catch (Throwable e)
   {
    // Catches Errors thrown by the application too. If main returns normally, run simply returns
    // and the JVM keeps running while application threads remain.
    exitWithMessages(
                     buildErrorLines(new String[] {"The application has failed due to an internal exception.",  //$NON-NLS-1$
                                                   "If this problem persists, please report the following:", //$NON-NLS-1$
                                                   " "},e),                      //$NON-NLS-1$
                     "Application failed."                                 //$NON-NLS-1$
                   );
   }
 }

static Class stringArrayClass=null; //Cached String[] class for the main method lookup

/**
 * Shows a dialog when the probe found a GUI, otherwise writes to stderr; exits with status 1000 in
 * both cases.
 */
private static void exitWithError(String msg,String title)
 {
  if (guiAvailable)
   JOptionPane.showMessageDialog(null,msg,title,JOptionPane.ERROR_MESSAGE);
  else
   System.err.println(msg);

  System.exit(1000);
 }

/**
 * Returns the given lines followed by the stack trace of the exception, one trace line per
 * element. Splitting on CR and LF drops empty lines, and lines whose trimmed text starts with "at
 * a.a.a" are left out.
 */
private static String[] buildErrorLines(String[] prependlines,Throwable exception)
 {
  StringWriter writer=new StringWriter();
  
  PrintWriter pwriter=new PrintWriter(writer);
  
  exception.printStackTrace(pwriter);
  
  StringTokenizer tokens=new StringTokenizer(writer.toString(),"\r\n");
         
  ArrayList lines=new ArrayList();
         
  for (int loops=0;(prependlines!=null)&&(loops<prependlines.length);loops++)
   lines.add(prependlines[loops]);

  for (;tokens.hasMoreTokens();)
   {
    String line=tokens.nextToken();

    if (line.trim().startsWith("at a.a.a")) //$NON-NLS-1$
     continue;

    // Only tabs after position 0 become eight spaces. "a\tb" becomes "a        b", but a trace
    // line like "\tat x" has its tab at index 0, so the loop never runs and the line keeps its
    // leading tab.
    while(line.indexOf('\t')>0)
           line=line.substring(0,line.indexOf('\t'))+"        "+line.substring(line.indexOf('\t')+1); //$NON-NLS-1$
           
    lines.add(line);
   }
         
  return ((String[])lines.toArray(new String[lines.size()]));
 }

/**
 * As a JOptionPane message, an Object[] is shown one element per row. On stderr, each element is
 * printed on its own line.
 */
private static void exitWithMessages(Object[] objs,String title)
 {
  if (!guiAvailable)
   for (int loops=0;loops<objs.length;loops++)
    System.err.println(objs[loops]);
  else
   JOptionPane.showMessageDialog(null,objs,title,JOptionPane.ERROR_MESSAGE);

  System.exit(1000);
 }

/**
 * Concatenates two license arrays with l1's elements first; lengths 2 and 3 give a new array of 5.
 * The four branches cover every null/empty combination, so the result is never null. It is always
 * a fresh array, while the License objects in it are shared.
 */
private static License[] combineLicenses(License[] l1,License[] l2)
 {
  License[] l=null;
  
  if (((l1==null)||(l1.length==0))&&(((l2==null)||(l2.length==0))))
   l=new License[0];
  else
  if ((l1!=null)&&(l1.length!=0)&&((l2==null)||(l2.length==0)))
   l=(License[])l1.clone();
  else
  if (((l1==null)||(l1.length==0))&&(l2!=null)&&(l2.length!=0))
   l=(License[])l2.clone();
  else
  if ((l1!=null)&&(l1.length!=0)&&(l2!=null)&&(l2.length!=0))
   {
    l=new License[l1.length+l2.length];

    System.arraycopy(l1,0,l,0,l1.length);
    System.arraycopy(l2,0,l,l1.length,l2.length);
   }

  return(l);
 }

private File resolveFile(String name)
 {
  // The base directory is derived once. If it cannot be derived, each call falls back to a name
  // relative to the working directory and retries next time.
  if (baseDirectory==null)
   {
    ProtectionDomain pd=getClass().getProtectionDomain();

    if (pd!=null)
     {
      CodeSource codeSource=pd.getCodeSource();

      if (codeSource!=null)
       {
        URL location=codeSource.getLocation();

        if ("file".equalsIgnoreCase(location.getProtocol()))
         {
          // For a code source at file:/opt/app/launcher.jar the base becomes /opt/app, so
          // "lib/x.jar" resolves to /opt/app/lib/x.jar. A class directory such as
          // file:/opt/app/classes/ also yields /opt/app.
          baseDirectory=new File(location.getFile());
          baseDirectory=baseDirectory.getParentFile();
         }
       }
     }

    if (baseDirectory==null)
     return new File(name);
   }

  return new File(baseDirectory,name);
 }
}
