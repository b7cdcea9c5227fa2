package app.license.ui;

/**
 * Calls deleteSelected, which removes the selected licenses from their stores.
 */
final class DeleteAction extends javax.swing.AbstractAction {
   final LicenseManagerFrame frame;

   DeleteAction(LicenseManagerFrame frame, String name, javax.swing.Icon icon) {
      super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(java.awt.event.ActionEvent event) {
      frame.deleteSelected(event);
   }
}
