package app.license.ui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer for the license tree.
 */
public class LicenseTreeCellRenderer extends DefaultTreeCellRenderer
{

	/**
	 * Constructs a <code>LicenseTreeCellRenderer</code> instance.
	 *
	 */
	public LicenseTreeCellRenderer()
	{
		super();
		
		// Non-opaque, so whatever is painted behind the tree shows through the cells.
		setOpaque(false);
	}

	/* (Non JavaDoc)
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
		boolean selected, boolean expanded, boolean leaf, int row,
		boolean hasFocus)
	{
		// hasFocus is always passed as false, so the focus border is never drawn.
		super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,false);
		
		if(value instanceof DefaultMutableTreeNode)
			value = ((DefaultMutableTreeNode)value).getUserObject();
		
		// A TreeItem's icon and text replace the defaults only when they are non-null. Other
		// values keep the default rendering.
		if(value instanceof TreeItem)
		{
			TreeItem item = (TreeItem)value;
			
			if(item.getIcon() != null)
				setIcon(item.getIcon());
				
			if(item.getText() != null)
				setText(item.getText());
		}
		
		return this;
	}
}
