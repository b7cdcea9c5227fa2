/*
 * Menu and toolbar action that hands its event to the frame's quit, which may ask about saving
 * first.
 */
package app.license.ui;

final class QuitAction extends javax.swing.AbstractAction {
   final LicenseManagerFrame frame;

   QuitAction(LicenseManagerFrame frame, String name, javax.swing.Icon icon) {
      super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(java.awt.event.ActionEvent event) {
      frame.quit(event);
   }
}
