/*
 * Static Swing helpers. fitColumns sizes a JTable's columns, and the table itself, from the widths
 * its renderers report for every cell, then invalidates an enclosing JScrollPane. saveState and
 * restoreState keep a window's size and position in a properties file under the user's home
 * directory, with keys "interface.<id>.w", ".h", ".x" and ".y". Each of the two runs its file work
 * inside AccessController.doPrivileged and is synchronized on the class, so within one JVM a save
 * and a restore never overlap. Both ignore components that are not windows, and they swallow I/O
 * and runtime failures without any notice.
 */
package app.license.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class UiUtils
{
    /**
     * Use private constructor for utility classes
     */
    private UiUtils()
    {
        super();
    }

    /**
     * Sizes every column of the table to its widest rendered cell and updates the table's sizes.
     */
    public static void fitColumns(final JTable table)
    {
        final int cols = table.getColumnCount();
        final int rows = table.getRowCount();
        int maxTotal = 0;
        int minTotal = 0;
        int prefTotal = 0;

        final int[] cellMin = new int[cols];
        final int[] cellPreferred = new int[cols];
        final int[] cellMax = new int[cols];

        // Each column is measured over all rows and its widths are applied before the next column
        // is measured; with no rows the arrays stay 0, so every column is set to width 0.
        for ( int colCount = 0; colCount < cols; colCount++ )
        {
            for ( int rowCount = 0; rowCount < rows; rowCount++ )
            {
                // r is a renderer
                final TableCellRenderer r = table.getCellRenderer( rowCount, colCount );
                // c is a component in the renderer
                final Component c = r.getTableCellRendererComponent( table, table.getValueAt( rowCount, colCount ), false, false,
                        rowCount, colCount );

                // These widths come from the component rendered unselected and unfocused (the two
                // false arguments above).
                int pref = c.getPreferredSize().width;
                int min = c.getMinimumSize().width;
                int max = c.getMaximumSize().width;
                // For a JTree renderer the widths come from the tree's own cell renderer for this
                // row's node, plus an indent of 20 pixels per level below the root and 20 more
                // when root handles are shown. Example: a path of count 3 with root handles adds
                // 20 + 2 × 20 = 60 pixels.
                if ( c instanceof JTree )
                {
                    final JTree mtree = (JTree)c;
                    final TreePath path = mtree.getPathForRow( rowCount );
                    int indent = path == null ? 0 : ( mtree.getShowsRootHandles() ? 20 : 0 ) + ( path.getPathCount() - 1 ) * 20;
                    final TreeCellRenderer tcr = mtree.getCellRenderer();
                    final Component cc = path == null ? null : tcr.getTreeCellRendererComponent( mtree, path.getLastPathComponent(),
                            false, true, false, rowCount, false );
                    // When the row has no path, the indent is 0 and all three widths fall back to
                    // the tree's preferred viewport width.
                    final Dimension prefd = cc == null ? mtree.getPreferredScrollableViewportSize() : cc.getPreferredSize();
                    final Dimension mind = cc == null ? prefd : cc.getMinimumSize();
                    final Dimension maxd = cc == null ? prefd : cc.getMaximumSize();
                    pref = indent + prefd.width;
                    min = indent + mind.width;
                    max = indent + maxd.width;
                }
                // The first row seeds the column's values and later rows can only raise them, so
                // each column ends with the largest minimum, preferred and maximum width among its
                // cells.
                if ( rowCount == 0 )
                {
                    cellMin[colCount] = min;
                    cellPreferred[colCount] = pref;
                    cellMax[colCount] = max;
                }
                else
                {
                    if ( pref > cellPreferred[colCount] )
                    {
                        cellPreferred[colCount] = pref;
                    }
                    if ( min > cellMin[colCount] )
                    {
                        cellMin[colCount] = min;
                    }
                    if ( max > cellMax[colCount] )
                    {
                        cellMax[colCount] = max;
                    }
                }
            }

            final TableColumnModel tcm = table.getColumnModel();
            // Preferred and current width both take the widest preferred cell, and the minimum
            // width takes the widest minimum; the column's maximum width is left unchanged.
            tcm.getColumn( colCount ).setPreferredWidth( cellPreferred[colCount] );
            tcm.getColumn( colCount ).setWidth( cellPreferred[colCount] );
            tcm.getColumn( colCount ).setMinWidth( cellMin[colCount] );
            minTotal += cellMin[colCount];
            maxTotal += cellMax[colCount];
            prefTotal += cellPreferred[colCount];

        }
        // The minimum height is three rows and the preferred height covers every row, each counted
        // as rowHeight plus rowMargin; widths are the column sums and the maximum height is
        // unbounded. Example: 10 rows at 16 + 1 pixels prefer 170 pixels of height and allow 51.
        final Dimension minSize = new Dimension( minTotal, 3 * ( table.getRowHeight() + table.getRowMargin() ) );
        final Dimension maxSize = new Dimension( maxTotal, Integer.MAX_VALUE );
        final Dimension prefSize = new Dimension( prefTotal, table.getRowCount() * ( table.getRowHeight() + table.getRowMargin() ) );
        table.setMinimumSize( minSize );
        table.setMaximumSize( maxSize );
        table.setPreferredSize( prefSize );
        // Passes a copy, so the viewport size does not share the Dimension object set as the
        // preferred size.
        table.setPreferredScrollableViewportSize( new Dimension( prefSize ) );

        // if the parent of the table is a JScrollPane, then invalidate it
        Container parent = table.getParent();
        // A table inside a scroll pane sits in the pane's JViewport, so the scroll pane is one
        // level further up.
        if ( parent instanceof JViewport )
        {
            parent = parent.getParent();
        }
        if ( parent instanceof JScrollPane )
        {
            parent.invalidate();
        }
    }

    /**
     * Stores the size and location of a window under the given id in the user's properties file.
     */
    public static synchronized void saveState(final Component component, final String componentID)
    {
        // Privileged block, so under a security manager the home-directory property and the file
        // are reached with this class's own permissions, whatever code called it.
        AccessController.doPrivileged( new PrivilegedAction()
        {
            public Object run()
            {
                writeState( component, componentID );
                return null;
            }
        } );
    }

    private static synchronized void writeState(final Component component, final String componentID)
    {
        try
        {

            // Dialog and Frame are both Windows, so any Window passes this test and every other
            // component returns without writing.
            if ( !( component instanceof java.awt.Dialog || component instanceof java.awt.Window
                    || component instanceof java.awt.Frame ) ) { return; }

            final java.util.Properties componentProperties = new java.util.Properties();
            final File efficientDir = new File( System.getProperty( "user.home" ), ".efficient_soft" );
            final File propertyFile = new File( efficientDir, "interface_state.properties" );
            // Existing entries are loaded first because the file is rewritten whole; this keeps
            // the saved states of other ids.
            if ( propertyFile.exists() && propertyFile.isFile() )
            {
                FileInputStream fis = null;

                try
                {
                    if ( propertyFile.exists() )
                    {
                        fis = new FileInputStream( propertyFile );
                        componentProperties.load( fis );
                    }
                }
                catch ( final IOException ioe )
                {
                }
                finally
                {
                    try
                    {
                        fis.close();
                    }
                    catch ( final Exception ex )
                    {
                    }
                }
            }

            // Values are stored as decimal strings; for a top-level window the location is in
            // screen coordinates.
            componentProperties.setProperty( "interface." + componentID + ".w", "" + component.getWidth() );
            componentProperties.setProperty( "interface." + componentID + ".h", "" + component.getHeight() );
            componentProperties.setProperty( "interface." + componentID + ".x", "" + component.getLocation().x );
            componentProperties.setProperty( "interface." + componentID + ".y", "" + component.getLocation().y );

            // Creates the folder on the first save; the result of mkdirs isn't checked, and if the
            // folder still can't be written, the IOException below is ignored.
            if ( !propertyFile.getParentFile().exists() )
            {
                propertyFile.getParentFile().mkdirs();
            }

            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream( propertyFile );
                // store rewrites the whole file with the merged properties and a comment header.
                componentProperties.store( fos, "Acme Widgets Co. Interface Persistance" );
            }
            catch ( final IOException ioe )
            {
            }
            finally
            {
                try
                {
                    fos.close();
                }
                catch ( final Exception ex )
                {
                }
            }
        }
        catch ( final RuntimeException rex )
        {
        }
    }

    /**
     * Applies the size and location stored under the given id to a window, if all four values are present.
     */
    public static synchronized void restoreState(final Component component, final String componentID)
    {
        // Privileged for the same reason as saveState: the file and the user.home property are
        // read with this class's own permissions.
        AccessController.doPrivileged( new PrivilegedAction()
        {
            public Object run()
            {
                readState( component, componentID );
                return null;
            }
        } );
    }

    private static synchronized void readState(final Component component, final String componentID)
    {

        try
        {

            // The same window-only filter as writeState; any other component is left untouched.
            if ( !( component instanceof java.awt.Dialog || component instanceof java.awt.Window
                    || component instanceof java.awt.Frame ) ) { return; }

            final java.util.Properties componentProperties = new java.util.Properties();
            final File efficientDir = new File( System.getProperty( "user.home" ), ".efficient_soft" );
            final File propertyFile = new File( efficientDir, "interface_state.properties" );

            // If no saved file exists there is nothing to restore, so the window keeps its current
            // bounds.
            if ( !propertyFile.exists() || !propertyFile.isFile() ) { return; }

            FileInputStream fis = null;

            try
            {
                if ( propertyFile.exists() )
                {
                    fis = new FileInputStream( propertyFile );
                    componentProperties.load( fis );
                }
            }
            catch ( final IOException ioe )
            {
            }
            finally
            {
                try
                {
                    fis.close();
                }
                catch ( final Exception ex )
                {
                }
            }

            // The usable area is the full screen width and the screen height less 10 pixels, from
            // the default toolkit's screen size.
            final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            final int possibleWidth = screenSize.width;
            final int possibleHeight = screenSize.height - 10;
            int propertyX = 0;
            int propertyY = 0;
            int propertyW = 0;
            int propertyH = 0;
            try
            {
                // A missing key gives null, and parseInt throws NumberFormatException for null or
                // malformed text, so any such value ends the method before the window is touched.
                propertyW = Integer.parseInt( componentProperties.getProperty( "interface." + componentID + ".w", null ) );
            }
            catch ( final Exception ex )
            {
                return;
            }
            try
            {
                propertyH = Integer.parseInt( componentProperties.getProperty( "interface." + componentID + ".h", null ) );
            }
            catch ( final Exception ex )
            {
                return;
            }
            try
            {
                propertyX = Integer.parseInt( componentProperties.getProperty( "interface." + componentID + ".x", null ) );
            }
            catch ( final Exception ex )
            {
                return;
            }
            try
            {
                propertyY = Integer.parseInt( componentProperties.getProperty( "interface." + componentID + ".y", null ) );
            }
            catch ( final Exception ex )
            {
                return;
            }

            // Reached only after all four values parsed, so the window never gets a location
            // without its size. It is kept on the screen: no larger than it, and moved inside it.
            propertyW = Math.min( propertyW, possibleWidth );
            propertyH = Math.min( propertyH, possibleHeight );
            // Example: on a 1920×1080 screen the limit is 1920×1070, so a stored 2000×800 at (500,
            // 400) becomes 1920×800 at x = max(0, min(500, 0)) = 0 and y = min(400, 270) = 270.
            propertyX = Math.max( 0, Math.min( propertyX, possibleWidth - propertyW ) );
            propertyY = Math.max( 0, Math.min( propertyY, possibleHeight - propertyH ) );
            component.setLocation( propertyX, propertyY );
            component.setSize( propertyW, propertyH );

        }
        catch ( final RuntimeException rex )
        {
        }
    }

}
