package app.license.treetable.model;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node that holds one value per table column; the first column is its user object.
 */
public abstract class AbstractCategoryModel extends DefaultMutableTreeNode
{
    protected AbstractCategoryModel(Object userObject, boolean allowsChildren)
    {
        super(userObject, allowsChildren);
    }

    public abstract int getColumnCount();

    public abstract Object getValueAt(int column);
}
