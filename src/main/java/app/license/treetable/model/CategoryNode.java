package app.license.treetable.model;

/**
 * A node of the tree table: its columns' values, the first of which is its user object.
 */
public class CategoryNode extends AbstractCategoryModel
{
    private Object[] columns;

    public CategoryNode(Object[] columns, boolean allowsChildren)
    {
        super(columns[0], allowsChildren);
        this.columns = columns;
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public Object getValueAt(int column)
    {
        return column < columns.length ? columns[column] : null;
    }
}
