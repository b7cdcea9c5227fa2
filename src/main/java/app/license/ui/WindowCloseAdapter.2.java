package app.license.ui;

final class WindowCloseAdapter extends java.awt.event.WindowAdapter {
   final LicenseManagerFrame frame;

   WindowCloseAdapter(LicenseManagerFrame frame) {
      this.frame = frame;
   }

   /**
    * Sends window closing through the quit action, so unsaved changes prompt before disposal.
    */
   public void windowClosing(java.awt.event.WindowEvent event) {
      frame.actions.quitAction.actionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED, "windowClosing"));
   }
}
