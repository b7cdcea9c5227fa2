/*
 * Accepts directories, so the chooser can still navigate, and regular files whose names end in
 * .elx in any letter case. The description joins appTitle with that pattern.
 */
package app.license.ui;

final class LicenseFileFilter extends javax.swing.filechooser.FileFilter {
   final LicenseManagerFrame frame;

   LicenseFileFilter(LicenseManagerFrame frame) {
      this.frame = frame;
   }

   public boolean accept(java.io.File file) {
      if (file.isDirectory())
         return true;
      if (file.isFile() && file.getName().toLowerCase().endsWith(".elx"))
         return true;
      return false;
   }

   public String getDescription() {
      return frame.appTitle + " (*.elx)";
   }
}
