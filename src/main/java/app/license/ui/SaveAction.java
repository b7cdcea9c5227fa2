/*
 * Menu and toolbar action that hands its event to the frame's saveLicenses, which writes both
 * license stores.
 */
package app.license.ui;

final class SaveAction extends javax.swing.AbstractAction {
   final LicenseManagerFrame frame;

   SaveAction(LicenseManagerFrame frame, String name, javax.swing.Icon icon) {
      super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(java.awt.event.ActionEvent event) {
      frame.saveLicenses(event);
   }
}
