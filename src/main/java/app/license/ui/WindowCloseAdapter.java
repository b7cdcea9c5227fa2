package app.license.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Passes windowClosed on as an ACTION_PERFORMED event with the command "windowClosed". A null
 * listener makes it do nothing.
 */
final class WindowCloseAdapter extends WindowAdapter
{
	private final ActionListener onClose;
	
	WindowCloseAdapter(LicenseManagerApp javaFrame,ActionListener onClose) 
    { 
    	this.onClose = onClose;
    }
    
    public void windowClosed(WindowEvent e)
    { 
    	if(onClose != null)
        	onClose.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"windowClosed"));
    }
}
