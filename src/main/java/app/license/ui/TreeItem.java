package app.license.ui;

import javax.swing.Icon;

/**
 * An item in the license tree.<p>
 * 
 */
public final class TreeItem
{
    private Icon icon;
    private String text;
    private Object userObject;

    /**
     * The user object stays null with this constructor.
     */
    public TreeItem(Icon icon, String text)
    {
        this.icon = icon;
        this.text = text;
    }

    public TreeItem(Icon icon, String text, Object userObject)
    {
        this.icon = icon;
        this.text = text;
        this.userObject = userObject;
    }

    public String getText()
    {
        return text;
    }

    public Object getUserObject()
    {
        return userObject;
    }

    public Icon getIcon()
    {
        return icon;
    }
    
    /**
     * Never returns null, so a renderer falling back to toString shows empty text.
     */
    public String toString()
    {
        return text == null ? "" : text;
    }
}
