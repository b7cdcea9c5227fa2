/*
 * Menu and toolbar action that opens the help dialog by handing its event to the frame's showHelp.
 */
package app.license.ui;

final class HelpAction extends javax.swing.AbstractAction {
   final LicenseManagerFrame frame;

   HelpAction(LicenseManagerFrame frame, String name, javax.swing.Icon icon) {
      super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(java.awt.event.ActionEvent event) {
      frame.showHelp(event);
   }
}
