package app.license.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import app.license2.LicenseChecker;
import app.license2.LicenseDetails;
import app.license2.License;

public class RequirementsPanel extends JPanel
{
    private static final Color satisfiedColor = Color.green.darker();
    private static final Color unsatisfiedColor = Color.red.darker();
    /**
     * Zero rows and one column means one row per added label, so the grid grows with each
     * requirement.
     */
    private GridLayout gridLayout = new GridLayout(0,1);

    /**
     * A setup failure is only printed, which can leave the panel without its layout or border.
     */
    public RequirementsPanel()
    {
        try
        {
            initLayout();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void initLayout()
    {
        setLayout(gridLayout);
        setOpaque(false);
        // The title uses the current font made bold and 1.2 times larger, for example 12pt becomes
        // 14.4pt.
        setBorder(BorderFactory.createCompoundBorder(
        		  BorderFactory.createTitledBorder(null," Purpose Requirements ",TitledBorder.LEADING,TitledBorder.TOP,getFont().deriveFont(Font.BOLD | getFont().getStyle(),getFont().getSize2D()*1.2f)), 
        		  BorderFactory.createEmptyBorder(3, 3, 3, 3)));
    }

    /**
     * Shows one label per requirement, colored by whether it is satisfied;
     * hides the panel when there are no requirements.
     * 
     * @param requirements
     * @param date
     * @param otherLicenses
     * @param otherExpiryDates
     */
    public void showRequirements(LicenseDetails[] requirements,Date date,License[] otherLicenses,Map otherExpiryDates)
    {
    	// Old labels are always cleared first, so a hidden panel never holds stale labels.
    	removeAll();
        
    	if(requirements == null || requirements.length == 0)
    	{
    		setVisible(false);
    		
    		return;
    	}
    	
    	setVisible(true);
    	
    	// Labels follow the order of the requirements array. Each one is checked against the same
    	// licenses, expiry map and date.
    	for(int i = 0; i < requirements.length; i++)
    	{
    		LicenseDetails r = requirements[i];
    		JComponent reqComp = new JLabel(r.getProduct());
    		
    		// Determine color based on requirement being satisfied
    		if(!LicenseChecker.isValid(r,otherLicenses,otherExpiryDates,date))
    			reqComp.setForeground(unsatisfiedColor);
    		else
    			reqComp.setForeground(satisfiedColor);
    		
    		add(reqComp);
    	}
    }
}
