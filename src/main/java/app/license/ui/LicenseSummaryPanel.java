package app.license.ui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import app.license2.License;

/**
 * Shows a license's product, serial number and properties, and its purposes below them.
 */
public class LicenseSummaryPanel extends JPanel
{
    private GridBagLayout layout = new GridBagLayout();
    private JLabel productLabel = new JLabel("Product:");
    private JLabel productValue = new JLabel();
    private JLabel serialLabel = new JLabel("Serial number:");
    private JLabel serialValue = new JLabel();
    private JPanel propertiesPanel = new JPanel(new GridLayout(0, 2, 5, 2));
    private PurposeListPanel purposeList = new PurposeListPanel();

    public LicenseSummaryPanel()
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
        propertiesPanel.setOpaque(false);
        setBorder(BorderFactory.createCompoundBorder(
                  BorderFactory.createTitledBorder(null," License ",TitledBorder.LEADING,TitledBorder.TOP,getFont().deriveFont(Font.BOLD | getFont().getStyle(),getFont().getSize2D()*1.2f)),
                  BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        Font f = productLabel.getFont();
        productLabel.setFont(f.deriveFont(Font.BOLD | f.getStyle()));
        serialLabel.setFont(f.deriveFont(Font.BOLD | f.getStyle()));
        serialValue.setFont(new Font("Monospaced", Font.BOLD, f.getSize()));
        add(productLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        add(productValue, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        add(serialLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        add(serialValue, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        add(propertiesPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        add(purposeList, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
    }

    /**
     * Shows the license and its purposes, checked against the other licenses; null empties the
     * panel.
     */
    public void showLicense(License license,License[] otherLicenses)
    {
        productValue.setText(license == null ? "" : license.getProductName());
        serialValue.setText(license == null ? "" : LicenseKeyFormatter.format(license.getSerialNumber()));
        propertiesPanel.removeAll();
        Properties properties = license == null ? null : license.getProperties();
        if(properties != null)
        {
            // Sorted by name, one row of name and value each.
            for(Iterator i = new TreeMap(properties).entrySet().iterator(); i.hasNext();)
            {
                java.util.Map.Entry entry = (java.util.Map.Entry)i.next();
                propertiesPanel.add(new JLabel(entry.getKey() + ":"));
                propertiesPanel.add(new JLabel(String.valueOf(entry.getValue())));
            }
        }
        purposeList.showPurposes(license,otherLicenses);
        revalidate();
        repaint();
    }
}
