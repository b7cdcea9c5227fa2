package app.license.ui;

import javax.swing.Icon;

import app.license2.License;
import app.license.treetable.model.CategoryNode;

/**
 * Factory for creating tree nodes for the license tree.
 *
 */
public class TreeNodeFactory
{
	/**
	 * Private constructor.
	 */
	private TreeNodeFactory()
	{}
	
	/**
	 * Creates a category node for the given category icon and name.
	 *
	 * @param categoryIcon icon of the category node
	 * @param licenseIcon icon of the child nodes
	 * @param categoryName name of the category
	 * @param licenses licenses shown as children
	 * @return CategoryNode
	 */
	public static CategoryNode createCategoryNode(Icon categoryIcon, Icon licenseIcon, String categoryName, License[] licenses)
	{
		// The node has two columns: the TreeItem, which is its user object, and a second one.
		// Categories leave the second column null, and licenses put the formatted key there.
		TreeItem item = new TreeItem(categoryIcon, categoryName, licenses);
		CategoryNode node = new CategoryNode(new Object[]{ item, null }, true);
		
		// A null array gives a category with no children. Children appear in array order.
		if (licenses != null)
		{
			for (int i = 0; i < licenses.length; i++)
			{
				node.add(createLicenseNode(licenseIcon, licenses[i]));
			}
		}
		
		return node;
	}

	/**
	 * Creates a node for the given license.
	 * 
	 * @param icon icon of the node
	 * @param license the license
	 * @return Node for the given license
	 */
	public static CategoryNode createLicenseNode(Icon icon, License license)
	{
		// license must not be null. A null product name becomes the text "null" through string
		// concatenation.
		TreeItem item = new TreeItem(icon,  "" +license.getProductName(), license);
		return new CategoryNode(new Object[]{ item, LicenseKeyFormatter.format(license.getSerialNumber()) }, false);
	}
}
