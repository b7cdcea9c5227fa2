package app.license.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigInteger;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import app.license2.Certificate;
import app.license2.DateRange;
import app.license2.License;
import app.license2.LicenseChecker2;
import app.license2.LicenseDateRegistry;
import app.license2.LicenseException;
import app.license2.LicenseException2;
import app.license2.RequirementException;

/**
 * Panel to show the details of a purpose.<p>
 *
 */
class PurposeDetailPanel extends JPanel
{
	private GridBagLayout layout = new GridBagLayout();
	private JLabel titleLabel = new JLabel();
	private JLabel valueLabel = new JLabel();
	private JLabel statusLabel = new JLabel();
	private RequirementsPanel requirementsPanel = new RequirementsPanel();
	private ActivationPanel usagePanel = new ActivationPanel();
	private License selectedLicense = null;
	private Certificate selectedPurpose = null;
	private BigInteger licenseKey = null;
	private int index = 0;
	private License[] licenses = null;

	/**
	 * Creates a <code>PurposeDetailPanel</code> instance.
	 */
	public PurposeDetailPanel()
	{
		try
		{
			buildLayout();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the panel layout.
	 */
	private void buildLayout()
	{
		setLayout(layout);
		initLabels();
		setOpaque(false);
		
		setBorder(BorderFactory.createCompoundBorder(
				  BorderFactory.createTitledBorder(null, " License Purpose ", TitledBorder.LEADING, TitledBorder.TOP,getFont().deriveFont(Font.BOLD | getFont().getStyle(),getFont().getSize2D()*1.2f)),
				  BorderFactory.createEmptyBorder(3, 3, 3, 3))
				  );
		
		// Row 0 holds the title and the value, and only the value column takes extra width. Rows 1
		// to 3 span both columns for status, usage and requirements.
		add(titleLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

		add(valueLabel,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		
		add(statusLabel,
				new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		
		add(usagePanel,
				new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		
		add(requirementsPanel,
				new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		}

	/**
	 * Initializes the labels.
	 */
	private void initLabels()
	{
		titleLabel.setText("Description:");
		statusLabel.setText(" ");
		
		enlargeFont(titleLabel);
		enlargeFont(statusLabel);
		statusLabel.setForeground(Color.red.darker());
	}
	
	/**
	 * Set a component to use a large font
	 * @param comp the component
	 */
	protected final void enlargeFont(Component comp)
	{
		Font f = comp.getFont();
		// Keeps any existing style, adds bold, and scales by 1.2, for example 12pt becomes 14.4pt.
		comp.setFont(f.deriveFont(Font.BOLD | f.getStyle(),f.getSize2D()*1.2f));
	}
	
	/**
	 * Shows the details for the given purpose.
	 * 
	 * @param license The license
	 * @param purpose The purpose to show
	 * @param licenseKey The serial number of the license
	 * @param index The index of the purpose in the license
	 * @param otherLicenses other licenses.
	 */
	public void setPurpose(License license,Certificate purpose,BigInteger licenseKey,int index,License[] otherLicenses)
	{
		selectedLicense = license;
		selectedPurpose = purpose;
		this.licenseKey = licenseKey;
		this.index = index;
		// The array is copied (shallow) so that refresh uses the licenses given here even if the
		// caller later changes its array.
		this.licenses = otherLicenses == null ? null : otherLicenses.clone();
		Date today = new Date();
		// Expiry dates are read from the registry on every call, so refresh picks up changes made
		// since the last display.
		Map expiryDates = LicenseDateRegistry.getInstance().getAllDates();
		
		valueLabel.setText(purpose.getName());
		// The requirements panel hides itself when the purpose has no features.
		requirementsPanel.showRequirements(purpose.getFeatures(),today,otherLicenses,expiryDates);
		
		try
		{
			// This check builds its own Date, separate from today. The single space keeps the
			// status line's height so the layout does not jump.
			LicenseChecker2.checkLicense(purpose,license,new Date(),otherLicenses);
			statusLabel.setText(" ");
		}
		catch(LicenseException ex)
		{
			// Only LicenseException shows its own message. The other two exception types get fixed
			// texts.
			statusLabel.setText(ex.getMessage());
		}
		catch(LicenseException2 ex)
		{
			statusLabel.setText("This purpose is for a different application.");
		}
		catch(RequirementException ex)
		{
			statusLabel.setText("This purpose has unsatisfied requirements.");
		}
		
		DateRange validity = purpose.getValidity();
		this.usagePanel.showPurpose(validity, licenseKey, index);
	}
	
	/**
	 * Only valid after setPurpose, because purpose is dereferenced and would still be null before
	 * that.
	 */
	public void refresh()
	{
		setPurpose(selectedLicense,selectedPurpose,licenseKey,index,licenses);
	}
}
