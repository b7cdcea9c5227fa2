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
	final LicenseManagerFrame frame;
	
	WindowCloseAdapter(LicenseManagerApp app,ActionListener onClose) 
    { 
    	this.onClose = onClose;
    	this.frame = null;
    }

   WindowCloseAdapter(LicenseManagerFrame frame) {
      this.onClose = null;
      this.frame = frame;
   }
    
    public void windowClosed(WindowEvent e)
    { 
    	if(onClose != null)
        	onClose.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"windowClosed"));
    }

   /**
    * Sends window closing through the quit action, so unsaved changes prompt before disposal.
    */
   public void windowClosing(WindowEvent event) {
      if (frame != null)
         frame.actions.quitAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "windowClosing"));
   }
}
