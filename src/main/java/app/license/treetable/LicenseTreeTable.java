package app.license.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

import app.license.treetable.model.AbstractCategoryModel;
import app.license.treetable.model.CategoryTableModel;

/**
 * A table whose column 0 is drawn by a JTree, one table row per visible tree row. The tree's
 * selection follows the table's; a click left of a node's text, or a double click, in column 0
 * expands or collapses it.
 */
public class LicenseTreeTable extends JTable
{
    private final CategoryTableModel model;
    private final TreeRenderer tree;
    private final AbstractTableModel rows;

    public LicenseTreeTable(CategoryTableModel model)
    {
        this.model = model;
        this.tree = new TreeRenderer();
        this.rows = new AbstractTableModel()
        {
            public int getRowCount()
            {
                return tree.getRowCount();
            }

            public int getColumnCount()
            {
                return LicenseTreeTable.this.model.getColumnCount();
            }

            public String getColumnName(int column)
            {
                return LicenseTreeTable.this.model.getColumnName(column);
            }

            public Class getColumnClass(int column)
            {
                return LicenseTreeTable.this.model.getColumnClass(column);
            }

            public Object getValueAt(int row, int column)
            {
                TreePath path = tree.getPathForRow(row);
                return path == null ? null : LicenseTreeTable.this.model.getValueAt(path.getLastPathComponent(), column);
            }

            public boolean isCellEditable(int row, int column)
            {
                TreePath path = tree.getPathForRow(row);
                return path != null && LicenseTreeTable.this.model.isCellEditable(path.getLastPathComponent(), column);
            }
        };
        setModel(rows);
        setDefaultRenderer(AbstractCategoryModel.class, tree);
        setDefaultEditor(AbstractCategoryModel.class, new TreeEditor());
        // No grid and no spacing: the tree's rows join up, and a cell is as wide as its column.
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        // Shift+Delete is the window's Delete action, not the table's cut.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("shift DELETE"), "none");
        setRowHeight(tree.getRowHeight() > 0 ? tree.getRowHeight() : 18);
        // The tree's row cache is updated by its own listeners, which run after these ones, so the
        // table reads the new rows later.
        tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent e)
            {
                rowsChanged();
            }

            public void treeCollapsed(TreeExpansionEvent e)
            {
                rowsChanged();
            }
        });
        model.addTreeModelListener(new TreeModelListener()
        {
            public void treeNodesChanged(TreeModelEvent e)
            {
                rowsChanged();
            }

            public void treeNodesInserted(TreeModelEvent e)
            {
                rowsChanged();
            }

            public void treeNodesRemoved(TreeModelEvent e)
            {
                rowsChanged();
            }

            public void treeStructureChanged(TreeModelEvent e)
            {
                rowsChanged();
            }
        });
    }

    public JTree getTree()
    {
        return tree;
    }

    public void setRowHeight(int rowHeight)
    {
        super.setRowHeight(rowHeight);
        if (tree != null)
            tree.setRowHeight(rowHeight);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        super.valueChanged(e);
        if (tree != null)
            tree.setSelectionRows(getSelectedRows());
    }

    private void rowsChanged()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                rows.fireTableDataChanged();
            }
        });
    }

    /**
     * Paints the one tree row that the table asks for, at the top of the cell.
     */
    private class TreeRenderer extends JTree implements TableCellRenderer
    {
        private int visibleRow;

        TreeRenderer()
        {
            super(model);
        }

        public void setBounds(int x, int y, int w, int h)
        {
            super.setBounds(x, 0, w, LicenseTreeTable.this.getHeight());
        }

        public void paint(Graphics g)
        {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            visibleRow = row;
            setOpaque(isSelected);
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            return this;
        }
    }

    /**
     * Never edits: a click left of a node's text, or a double click, expands or collapses it.
     */
    private class TreeEditor extends AbstractCellEditor implements TableCellEditor
    {
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            return tree;
        }

        public Object getCellEditorValue()
        {
            return null;
        }

        public boolean isCellEditable(EventObject e)
        {
            if (e instanceof MouseEvent && ((MouseEvent)e).getID() == MouseEvent.MOUSE_PRESSED)
            {
                MouseEvent me = (MouseEvent)e;
                int row = rowAtPoint(me.getPoint());
                Rectangle bounds = tree.getRowBounds(row);
                int x = me.getX() - getCellRect(row, 0, true).x;
                if (bounds != null && (x < bounds.x || me.getClickCount() == 2))
                {
                    if (tree.isExpanded(row))
                        tree.collapseRow(row);
                    else
                        tree.expandRow(row);
                }
            }
            return false;
        }
    }
}
