package app.license.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigInteger;

import javax.swing.JPanel;

import app.license2.Certificate;
import app.license2.License;

public class PurposeListPanel extends JPanel
{
    private GridBagLayout layout = new GridBagLayout();

    public PurposeListPanel()
    {
        try
        {
            initLayout();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initLayout()
    {
        setLayout(layout);
        setOpaque(false);
    }

    public void showPurposes(License license,License[] otherLicenses)
    {
    	// Old detail panels are removed before the early return, so a null license or an empty
    	// signature list leaves the panel empty.
    	removeAll();
        if(license == null || 
           license.getSignatures() == null || license.getSignatures().length <= 0)
        {
        	return;
        }
        
        Certificate[] purposes = license.getSignatures();
        BigInteger licenseKey = license.getSerialNumber();

        for(int i = 0; i < purposes.length; i++)
        {
            Certificate purpose = purposes[i];
            
            // Null entries are skipped, but i is still used as the grid row and the purpose index.
            // Both therefore stay equal to the position in the signatures array.
            if(purpose != null)
            {
            	PurposeDetailPanel purposeDetail = new PurposeDetailPanel();
                purposeDetail.setPurpose(license,purpose,licenseKey,i,otherLicenses);
                
                // Each purpose fills its row horizontally and gets no extra vertical space.
                add(purposeDetail,
                        new GridBagConstraints(0, i, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            }
        }
    }
}
