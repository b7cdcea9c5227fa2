/*
 * Wraps another table cell renderer and forwards every call to it with hasFocus forced to false,
 * so focused cells draw like unfocused ones; the delegate must not be null.
 */
package app.license.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DelegatingCellRenderer implements TableCellRenderer
{
    private TableCellRenderer delegate = null;

    public DelegatingCellRenderer(final TableCellRenderer delegate)
    {
        super();

        this.delegate = delegate;
    }

    public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
    {
        return delegate.getTableCellRendererComponent( table,value,isSelected,false,row,column );
    }
}
