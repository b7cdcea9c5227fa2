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
	 * @param purposeIcon icon of the child nodes
	 * @param categoryName name of the category
	 * @param literals licenses shown as children
	 * @return CategoryNode
	 */
	public static CategoryNode createCategoryNode(Icon categoryIcon, Icon purposeIcon, String categoryName, License[] literals)
	{
		// The user object is a two-element array holding the TreeItem and a second column.
		// Categories leave the second column null, and purposes put the formatted key there.
		TreeItem item = new TreeItem(categoryIcon, categoryName, literals);
		CategoryNode item2 = new CategoryNode(new Object[]{ item, null }, true);
		
		// A null array gives a category with no children. Children appear in array order.
		if (literals != null)
		{
			for (int i = 0; i < literals.length; i++)
			{
				item2.add(createPurposeNode(purposeIcon, literals[i]));
			}
		}
		
		return item2;
	}

	/**
	 * Creates a purpose node for the given license details.
	 * 
	 * @param icon icon of the node
	 * @param details the license
	 * @return Node for the given license details
	 */
	public static CategoryNode createPurposeNode(Icon icon, License details)
	{
		// details must not be null. A null product name becomes the text "null" through string
		// concatenation.
		TreeItem item = new TreeItem(icon,  "" +details.getProductName(), details);
		return new CategoryNode(new Object[]{ item, LicenseKeyFormatter.format(details.getSerialNumber()) }, false);
	}
}
