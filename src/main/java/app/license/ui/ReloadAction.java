/*
 * Menu and toolbar action that hands its event to the frame's reloadLicenses, which rereads both
 * license stores.
 */
package app.license.ui;

final class ReloadAction extends javax.swing.AbstractAction {
   final LicenseManagerFrame frame;

   ReloadAction(LicenseManagerFrame frame, String name, javax.swing.Icon icon) {
      super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(java.awt.event.ActionEvent event) {
      frame.reloadLicenses(event);
   }
}
