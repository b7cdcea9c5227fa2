package app.license.ui;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import app.launcher.Launcher;

public class LicenseManagerApp implements Runnable 
{
    public LicenseManagerApp(String[] args)
    {
    }
    
    public static void main(String[] args) 
    {
    	// set the Metal theme first, then try the Kunststoff look and feel
        try
        {
            Class.forName("javax.swing.plaf.metal.MetalLookAndFeel");
	        MetalLookAndFeel.setCurrentTheme(new EssMetalTheme());
        }
        catch(Exception e)
        {
        }
        // A failure here is ignored too, so the default look and feel stays in use with the Metal
        // theme already set.
        try
        {
			UIManager.setLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel");
	        KunststoffLookAndFeel.setCurrentTheme(new EssMetalTheme());
        }
        catch(Exception e)
        {
        }
        
        
        new LicenseManagerApp(args).run();
    }
    
    public void run() 
    {
        // This listener ends the whole JVM. Callers that must keep running pass their own listener
        // to showWindow.
        showWindow(new ActionListener()
	        {
	            public void actionPerformed(ActionEvent evt) 
	            {
	                System.exit(0);
	            }
	        });
    }
    
    public void showWindow(ActionListener onClose) 
    {
    	LicenseManagerFrame f = new LicenseManagerFrame("Northwind Labs License Manager - "+Launcher.productName());
        // The size is 900x520, shrunk to the screen if needed, then centered. For example, on a
        // 1280x800 screen the frame is placed at (190,140).
        Dimension dim = new Dimension(900, 520);
        Dimension scr = f.getToolkit().getScreenSize();
        
        if (dim.width > scr.width)
            dim.width = scr.width;
            
        if (dim.height > scr.height)
            dim.height = scr.height;
            
        f.setSize(dim);
        f.setLocation((scr.width-dim.width)/2, (scr.height-dim.height)/2);
        
        // windowClosed is only sent once the frame is disposed. The close button alone does not
        // dispose it under DO_NOTHING_ON_CLOSE.
        f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    	f.addWindowListener(new WindowCloseAdapter(this,onClose));
        f.show();
    }
}
