/*
 * Help menu action that opens the About dialog by handing its event to the frame's showAbout.
 */
package app.license.ui;

final class AboutAction extends javax.swing.AbstractAction {
   final LicenseManagerFrame frame;

   AboutAction(LicenseManagerFrame frame, String name, javax.swing.Icon icon) {
      super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(java.awt.event.ActionEvent event) {
      frame.showAbout(event);
   }
}
