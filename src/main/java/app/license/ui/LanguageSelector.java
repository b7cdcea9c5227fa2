package app.license.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Locale;
import java.util.Properties;

public class LanguageSelector
{
	/**
	 * The path is resolved once, when the class loads. doPrivileged reads user.home with this
	 * class's permissions rather than those of every caller.
	 */
	private final static File selectionFile = (File)AccessController.doPrivileged(new PrivilegedAction()
	{
		public Object run()
		{
			File dir = new File(System.getProperty("user.home"),".northwind_labs");
			return new File(dir,"language_selection.properties");
		}
	});
	
	private final static String languageKey = "locale.selected.language";
	
	private final static String countryKey = "locale.selected.country";
	
	private final static String variantKey = "locale.selected.variant";

	private static LanguageSelector instance = new LanguageSelector();
	
	private Locale locale = null;
	
	/* Singleton */
	private LanguageSelector()
	{}
	
	/**
	 * @return the shared instance
	 */
	public static LanguageSelector getInstance()
	{
		return instance;
	}
	
	/**
	 * Returns the selected locale, or the default locale if none is selected.
	 */
	public Locale getLocale()
	{
		// A null result is not cached, so each call reads the file again until a locale is found.
		if(locale == null)
			locale = loadSelectedLocale();
		
		if(locale == null)
			return Locale.getDefault();
		else
			return locale;
	}
	
	private Locale loadSelectedLocale()
	{
		return (Locale)AccessController.doPrivileged(new PrivilegedAction()
			{
				public Object run()
				{
					// A missing, non-regular or unreadable file means no selection was made.
					if(!selectionFile.exists() || !selectionFile.isFile() || !selectionFile.canRead())
						return null;
					
					FileInputStream in = null;
					Properties p = new Properties();
					
					try
					{
						in = new FileInputStream(selectionFile);
						p.load(in);
					}
					catch(IOException ex)
					{
						// The finally block still runs after this return.
						return null;
					}
					finally
					{
						try
						{
							// in is still null if opening failed. The resulting exception is
							// swallowed along with any close failure.
							in.close();
						}
						catch(Exception ex)
						{}
					}
					
					String language = p.getProperty(languageKey);
					String country = p.getProperty(countryKey);
					String variant = p.getProperty(variantKey);
					
					// Language is required. A missing country or variant becomes "".
					if(language == null)
						return null;
					
					if(country == null)
						country = "";
					
					if(variant == null)
						variant = "";
					
					return new Locale(language,country,variant);
				}
			}
		);
	}
}
