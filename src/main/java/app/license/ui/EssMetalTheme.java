package app.license.ui;

import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalTheme;

/**
 * MetalTheme for the license manager.
 */
public class EssMetalTheme extends MetalTheme
{
    /**
     * Each palette goes from darkest (1) to lightest (3) in steps of 51 per channel. The primaries
     * are tinted blue and the secondaries are grey.
     */
    private ColorUIResource primary1 = new ColorUIResource(102,102,153);
    private ColorUIResource primary2 = new ColorUIResource(153,153,204);
    private ColorUIResource primary3 = new ColorUIResource(204,204,255);
    private ColorUIResource secondary1 = new ColorUIResource(102,102,102);
    private ColorUIResource secondary2 = new ColorUIResource(153,153,153);
    private ColorUIResource secondary3 = new ColorUIResource(204,204,204);
    /**
     * These stay null if the constructor fails before assigning them, and the font getters then
     * return null.
     */
    private FontUIResource controlFont;
    private FontUIResource systemFont;
    private FontUIResource userFont;
    private FontUIResource subTextFont;
    private FontUIResource menuFont;
    private FontUIResource windowTitleFont;
    private String unusedText;
	private boolean unusedFlag;

    public String getName()
    {
        return "NWL Metal Theme";
    }
    
    public EssMetalTheme()
    {
    	unusedText = "";
    	unusedFlag = false;
        try
        {
            // Every font is 11pt Dialog except sub text, which is 10pt.
            controlFont = new FontUIResource(new Font("Dialog", Font.PLAIN, 11));
            systemFont = new FontUIResource(new Font("Dialog", Font.PLAIN, 11));
            userFont = new FontUIResource(new Font("Dialog", Font.PLAIN, 11));
            menuFont = new FontUIResource(new Font("Dialog", Font.PLAIN, 11));
            windowTitleFont = new FontUIResource(new Font("Dialog", Font.PLAIN, 11));
            subTextFont = new FontUIResource(new Font("Dialog", Font.PLAIN, 10));
            // Creating a theme also writes these fonts into the global UIManager defaults, even if
            // the theme is never installed. main creates two instances, so this runs twice.
            UIManager.getDefaults().put("List.font", controlFont);
            UIManager.getDefaults().put("Tree.font", controlFont);
            UIManager.getDefaults().put("Panel.font", controlFont);
        }
        catch(Exception e)
        {
            // The failure is only logged. Construction continues with the fonts that were assigned
            // before the exception.
            System.err.println("MetallicTheme: Can not set up defaults.");
            e.printStackTrace();
        }
    }

    protected ColorUIResource getPrimary1()
    {
        return primary1;
    }

    protected ColorUIResource getPrimary2()
    {
        return primary2;
    }

    protected ColorUIResource getPrimary3()
    {
        return primary3;
    }

    protected ColorUIResource getSecondary1()
    {
        return secondary1;
    }

    protected ColorUIResource getSecondary2()
    {
        return secondary2;
    }

    protected ColorUIResource getSecondary3()
    {
        return secondary3;
    }

    public FontUIResource getControlTextFont()
    {
        return controlFont;
    }

    public FontUIResource getSystemTextFont()
    {
        return systemFont;
    }

    public FontUIResource getUserTextFont()
    {
        return userFont;
    }

    public FontUIResource getMenuTextFont()
    {
        return menuFont;
    }

    public FontUIResource getWindowTitleFont()
    {
        return windowTitleFont;
    }

    public FontUIResource getSubTextFont()
    {
        return subTextFont;
    }
}
