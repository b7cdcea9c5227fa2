package app.license.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import app.license2.License;

/**
 * Displays license details in a scroll-able viewport.
 */
public class LicenseDetailPanel extends JPanel implements Scrollable
{
    /**
     * OverlayLayout stacks the message and the summary in the same area. showLicense keeps exactly
     * one of them visible.
     */
    private OverlayLayout overlayLayout = new OverlayLayout(this);
    private JLabel messageLabel = new JLabel();
    private LicenseSummaryPanel detailView = new LicenseSummaryPanel();

    public LicenseDetailPanel()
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
        setLayout(overlayLayout);
        setOpaque(false);
        add(messageLabel);
        add(detailView);
        setFont(getFont().deriveFont(Font.PLAIN));
        messageLabel.setText("Select a license to view it's details.");
        Font tfont = messageLabel.getFont();
        // Bold italic at 1.5 times the size, for example 12pt becomes 18pt.
        Font hfont = tfont.deriveFont(Font.BOLD | Font.ITALIC | tfont.getStyle(), tfont.getSize2D() * 1.5f);
        messageLabel.setFont(hfont);
        // Centered alignment on both axes places the label in the middle of the overlay.
        messageLabel.setAlignmentX(CENTER_ALIGNMENT);
        messageLabel.setAlignmentY(CENTER_ALIGNMENT);
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        messageLabel.setVerticalAlignment(SwingConstants.CENTER);
        messageLabel.setVerticalTextPosition(SwingConstants.CENTER);
    }

    public void showLicense(License license,License[] otherLicenses)
    {
        // The hidden summary is still passed the null license.
        if(license == null)
        {
        	detailView.setVisible(false);
        	messageLabel.setVisible(true);
        	detailView.showLicense(license,otherLicenses);
        }
        else
        {
        	messageLabel.setVisible(false);
        	detailView.setVisible(true);
        	detailView.showLicense(license,otherLicenses);
        }
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    /**
     * A unit step is one tenth of the visible extent, for example 40px for a 400px-high view. A
     * block step is a full page.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect,int orientation,int direction)
    {
        if(orientation == SwingConstants.HORIZONTAL)
            return visibleRect.width / 10;
        else
            return visibleRect.height / 10;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,int orientation,int direction)
    {
        if(orientation == SwingConstants.HORIZONTAL)
            return visibleRect.width;
        else
            return visibleRect.height;
    }

    /**
     * Stretches to the viewport only when it is larger than the preferred size; otherwise it keeps
     * its size and scrolls. A parent is required here.
     */
    public boolean getScrollableTracksViewportWidth()
    {
        if(getParent().getWidth() > getPreferredSize().width)
            return true;
        else
            return false;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        if(getParent().getHeight() > getPreferredSize().height)
            return true;
        else
            return false;
    }
    
}
