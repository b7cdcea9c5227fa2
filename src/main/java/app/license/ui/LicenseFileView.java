package app.license.ui;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

/**
 * FileView for license files.
 */
public class LicenseFileView extends FileView
{
    private FileView delegate;
    private String extension;
    private String dottedExtension;
    private String description;
    private Icon icon;
    
    /**
     * extension must not be null. It is matched case-insensitively and must follow a dot: "key"
     * matches "A.KEY" but not "akey".
     */
    public LicenseFileView(String extension, String description, Icon icon, FileView delegate)
    {
    	this.delegate = delegate;
    	this.extension = extension;
    	this.description = description;
    	this.icon = icon;
    	
    	dottedExtension = "." + extension.toLowerCase();
    }
    
    /**
     * Only description, type description and icon are replaced for matching files. Everything else
     * goes to the delegate, which must not be null.
     */
    public String getName(File f)
    {
    	return delegate.getName(f);
    }

    public String getDescription(File f)
    {
    	if(f.getName().toLowerCase().endsWith(dottedExtension))
    		return description;
    	else
    		return delegate.getDescription(f);
    }

    public String getTypeDescription(File f)
    { 
    	if(f.getName().toLowerCase().endsWith(dottedExtension))
    		return description;
    	else    	
    		return delegate.getTypeDescription(f);
    }

    public Icon getIcon(File f)
    { 
    	if(f.getName().toLowerCase().endsWith(dottedExtension))
    		return icon;
    	else
    		return delegate.getIcon(f);
    }

    public Boolean isTraversable(File f)
    {
    	return delegate.isTraversable(f);
    }
}
