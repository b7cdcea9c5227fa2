package app.license.treetable.model;

import javax.swing.tree.DefaultTreeModel;

/**
 * The tree's model, which also gives the table its columns: one per value of the root node.
 * Column 0 holds the tree itself and has the class AbstractCategoryModel.
 */
public class CategoryTableModel extends DefaultTreeModel
{
    private boolean filtered;

    public CategoryTableModel(AbstractCategoryModel root, boolean filtered)
    {
        super(root, true);
        this.filtered = filtered;
    }

    public int getColumnCount()
    {
        return ((AbstractCategoryModel)getRoot()).getColumnCount();
    }

    public String getColumnName(int column)
    {
        return "Column " + column;
    }

    public Class getColumnClass(int column)
    {
        return column == 0 ? AbstractCategoryModel.class : Object.class;
    }

    public Object getValueAt(Object node, int column)
    {
        return ((AbstractCategoryModel)node).getValueAt(column);
    }

    public boolean isCellEditable(Object node, int column)
    {
        return false;
    }
}
