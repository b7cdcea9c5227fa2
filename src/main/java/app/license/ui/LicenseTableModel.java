/*
 * Table model for the license tree table: only column 0 is editable, columns 0 and 1 get fixed
 * headers, and any other column takes its name from the superclass.
 */
package app.license.ui;

final class LicenseTableModel extends app.license.treetable.model.CategoryTableModel {
   final LicenseManagerFrame frame;

   LicenseTableModel(LicenseManagerFrame frame, app.license.treetable.model.AbstractCategoryModel model, boolean filtered) {
      super(model, filtered);
      this.frame = frame;
   }

   public boolean isCellEditable(Object node, int column) {
      if (column == 0)
         return true;
      else
         return false;
   }

   public String getColumnName(int column) {
      if (column == 0)
         return "Description";
      else if (column == 1)
         return "Serial Number";
      else
         return super.getColumnName(column);
   }
}
