/*
 * Shows one license purpose of a product as a small titled panel of label/value rows and lets the
 * user start the purpose's timed period. showPurpose takes a DateRange with the product id and
 * purpose index and formats the range's two dates in the panel's locale. When the range has a
 * duration, it looks up the activation date that LicenseDateRegistry holds under the key
 * "productId/purposeIndex" and shows either the days left or an Activate button. Clicking the
 * button may first show a warning dialog. It then records the current time under that same key and
 * redraws, through the parent when that is a PurposeDetailPanel, or otherwise by calling
 * showPurpose again with the stored fields. The play icon and the warning choice are static, so
 * every panel in the JVM shares them.
 */
package app.license.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import app.license2.DateRange;
import app.license2.LicenseDateRegistry;

/**
 *<pre>
 * This class manages the date-range and activation of a particular license purpose.
 * </pre>
 */
public class ActivationPanel extends JPanel
{
    /**
     * Milliseconds in one day (86,400,000); durations from the DateRange are compared with Date
     * millisecond differences, so dividing by this gives whole days.
     */
    private static final long MILLIS_PER_DAY = 24L * 3600L * 1000L;
    private static final Color VALID_COLOR = Color.green.darker();
    private static final Color EXPIRED_COLOR = Color.red.darker();
    private static final Color INACTIVE_COLOR = Color.blue.darker();
    /**
     * Loaded on first use by getPlayIcon and then reused by every panel.
     */
    private static ImageIcon playIcon = null;
    /**
     * Shared by all panels: once the user ticks "Do not warn further." in any panel's dialog, no
     * panel shows the warning again for the rest of the run.
     */
    private static boolean warnBeforeActivate = true;
    private GridBagLayout layout = new GridBagLayout();
    private JLabel validSinceLabel = new JLabel();
    private JLabel validUntilLabel = new JLabel();
    private JLabel periodLabel = new JLabel();
    private JLabel validSinceValue = new JLabel();
    private JLabel validUntilValue = new JLabel();
    private JLabel periodValue = new JLabel();
    private JButton activateButton = new JButton();
    /**
     * The three values last passed to showPurpose, kept so onActivateClicked can build the
     * registry key and redraw the same purpose.
     */
    private DateRange purpose = null;
    private BigInteger productId = null;
    private int purposeIndex = 0;

    private ImageIcon getPlayIcon()
    {
        synchronized ( this.getClass() )
        {
            if ( playIcon == null )
            {
                playIcon = new ImageIcon( this.getClass().getResource( "/toolbarButtonGraphics/media/Play16.gif" ) );
            }
        }
        return playIcon;
    }

    public ActivationPanel()
    {
        super();
        // A failure while building is printed and swallowed, so the panel is still created,
        // possibly with only part of its layout.
        try
        {
            buildLayout();
        }
        catch ( final Exception e )
        {
            e.printStackTrace();
        }
    }

    private void buildLayout()
    {
        this.setLayout( layout );
        setOpaque( false );

        // Titled border in a bold font 1.2 times the panel's font size, with 3 pixels of empty
        // padding inside it.
        setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( null, " Purpose Validity ",
                TitledBorder.LEADING, TitledBorder.TOP, getFont().deriveFont(
                        getFont().getStyle() | Font.BOLD, getFont().getSize2D() * 1.2f ) ),
                BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) ) );

        activateButton.setText( "Activate" );
        // Text comes before the icon, and the button is drawn flat: no filled background, no
        // border and no focus outline.
        activateButton.setHorizontalTextPosition( SwingConstants.LEADING );
        activateButton.setIcon( getPlayIcon() );
        activateButton.setContentAreaFilled( false );
        activateButton.setFocusPainted( false );
        activateButton.setBorder( null );
        activateButton.addActionListener( new ActionListener()
        {
            public void actionPerformed(final ActionEvent ae)
            {
                onActivateClicked();
            }
        } );

        // Row 0 holds the until caption and value, row 1 the since ones, and row 2 the period with
        // the button in column 2. The values in rows 0 and 1 span columns 1 and 2 so they run
        // under the button, and weightx 1.0 on every value gives them the spare width while the
        // captions keep their own size.
        add( validUntilLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 3, 5, 2, 5 ), 0, 0 ) );
        add( validUntilValue, new GridBagConstraints( 1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets( 3, 5, 2, 0 ), 0, 0 ) );
        add( validSinceLabel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 3, 5, 2, 5 ), 0, 0 ) );
        add( validSinceValue, new GridBagConstraints( 1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets( 3, 5, 2, 0 ), 0, 0 ) );
        add( periodLabel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 3, 5, 2, 5 ), 0, 0 ) );
        add( periodValue, new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets( 3, 5, 2, 0 ), 0, 0 ) );
        // Zero insets and no weight, so the button keeps its own width in the last column.
        add( activateButton, new GridBagConstraints( 2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // Must run after the labels are created; it sets their text and font, so the captions are
        // empty until this call.
        equalizeLabelSizes();
    }

    /**
     * Gives the three captions one common minimum, preferred and maximum size, each the largest of
     * the three, so the right-aligned texts end at the same edge. Text and bold font are set first
     * because the sizes are measured from them; on empty labels every measured size would be near
     * zero. Example: preferred widths of 70, 65 and 100 pixels all become 100.
     */
    private void equalizeLabelSizes()
    {
        validSinceLabel.setText( "Valid since:" );
        validUntilLabel.setText( "Valid until:" );
        periodLabel.setText( "Validity period:" );

        validSinceLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        validUntilLabel.setHorizontalAlignment( SwingConstants.RIGHT );
        periodLabel.setHorizontalAlignment( SwingConstants.RIGHT );

        applyBoldFont( validSinceLabel );
        applyBoldFont( validUntilLabel );
        applyBoldFont( periodLabel );

        Dimension d1 = validSinceLabel.getMinimumSize();
        Dimension d2 = validUntilLabel.getMinimumSize();
        Dimension d3 = periodLabel.getMinimumSize();
        Dimension maxSize = new Dimension( Math.max( d1.width, Math.max( d2.width, d3.width ) ), Math.max( d1.height,
                Math.max( d2.height, d3.height ) ) );
        validSinceLabel.setMinimumSize( maxSize );
        validUntilLabel.setMinimumSize( maxSize );
        periodLabel.setMinimumSize( maxSize );

        d1 = validSinceLabel.getPreferredSize();
        d2 = validUntilLabel.getPreferredSize();
        d3 = periodLabel.getPreferredSize();
        maxSize = new Dimension( Math.max( d1.width, Math.max( d2.width, d3.width ) ), Math.max( d1.height,
                Math.max( d2.height, d3.height ) ) );
        validSinceLabel.setPreferredSize( maxSize );
        validUntilLabel.setPreferredSize( maxSize );
        periodLabel.setPreferredSize( maxSize );

        d1 = validSinceLabel.getMaximumSize();
        d2 = validUntilLabel.getMaximumSize();
        d3 = periodLabel.getMaximumSize();
        maxSize = new Dimension( Math.max( d1.width, Math.max( d2.width, d3.width ) ), Math.max( d1.height,
                Math.max( d2.height, d3.height ) ) );
        validSinceLabel.setMaximumSize( maxSize );
        validUntilLabel.setMaximumSize( maxSize );
        periodLabel.setMaximumSize( maxSize );

    }

    /**
     * Keeps the component's current style, adds bold and scales the size by 1.2, so a 12-point
     * font becomes 14.4 points; a second call would scale it again, so each caption gets it once.
     */
    protected final void applyBoldFont(final Component component)
    {
        Font f = component.getFont();
        component.setFont( f.deriveFont( Font.BOLD | f.getStyle(), f.getSize2D() * 1.2f ) );
    }

    /**
     * Fills the panel for one purpose and must be called before the Activate button is used,
     * because the click handler reads the fields stored here. A null purpose hides the whole panel
     * and returns at once. A row whose value is null is hidden, caption and value together.
     */
    public void showPurpose(final DateRange purpose, final BigInteger productId, final int purposeIndex)
    {
        this.purpose = purpose;
        this.productId = productId;
        this.purposeIndex = purposeIndex;

        if ( purpose == null )
        {
            setVisible( false );
            return;
        }

        // getLocale throws when the panel has no locale of its own and no parent yet, so the JVM
        // default locale is used in that case.
        Locale locale = null;
        try
        {
            locale = this.getLocale();
        }
        catch ( final Exception e2 )
        {
            locale = Locale.getDefault();
        }
        final Date today = new Date();

        DateFormat format = null;
        // Long date and long time style, so each value shows the time of day as well as the date.
        format = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.LONG, locale );

        if ( purpose.getEndDate() == null )
        {
            validSinceLabel.setVisible( false );
            validSinceValue.setVisible( false );
        }
        else
        {
            validSinceLabel.setVisible( true );
            validSinceValue.setVisible( true );
            validSinceValue.setText( format.format( purpose.getEndDate() ) );
            if ( purpose.getEndDate().after( today ) )
            {
                validSinceValue.setForeground( EXPIRED_COLOR );
            }
            else
            {
                validSinceValue.setForeground( VALID_COLOR );
            }
        }

        if ( purpose.getStartDate() == null )
        {
            validUntilLabel.setVisible( false );
            validUntilValue.setVisible( false );
        }
        else
        {
            validUntilLabel.setVisible( true );
            validUntilValue.setVisible( true );
            validUntilValue.setText( format.format( purpose.getStartDate() ) );

            if ( purpose.getStartDate().before( today ) )
            {
                validUntilValue.setForeground( EXPIRED_COLOR );
            }
            else
            {
                validUntilValue.setForeground( VALID_COLOR );
            }
        }

        // Without a duration there is nothing to activate, so the button is hidden together with
        // the period row.
        if ( purpose.getDuration() == null )
        {
            periodLabel.setVisible( false );
            periodValue.setVisible( false );
            activateButton.setVisible( false );
        }
        else
        {
            periodLabel.setVisible( true );
            periodValue.setVisible( true );
            // Whole days, truncated: 2,592,000,000 ms gives 30 days, and 36 hours gives 1, shown
            // as "1 day".
            long duration = purpose.getDuration() / MILLIS_PER_DAY;
            if ( duration == 1 )
            {
                periodValue.setText( duration + " " + "day" );
            }
            else
            {
                periodValue.setText( duration + " " + "days" );
            }
            activateButton.setVisible( true );

            // Same key format as onActivateClicked; for example, product 42 and index 3 give
            // "42/3", and a null productId becomes the text "null".
            final String id = productId + "/" + purposeIndex;
            final Date d = LicenseDateRegistry.getInstance().getDate( id );
            // A stored date means the purpose was already activated, so the button is hidden and
            // disabled and the period text gets a status suffix; a null result fails this test.
            if ( d instanceof Date )
            {
                activateButton.setVisible( false );
                activateButton.setEnabled( false );
                final Date activation = (Date)d;
                final long elapsed = today.getTime() - activation.getTime();
                // A negative elapsed time means the stored activation moment is later than the
                // current clock.
                if ( elapsed < 0 )
                {
                    periodValue.setText( periodValue.getText() + ": " + "Activated in the FUTURE!" );
                    periodValue.setForeground( EXPIRED_COLOR );
                }
                else
                {
                    // Milliseconds left of the period. Example: a 30-day period activated 10.5
                    // days ago leaves 19.5 days, shown as 19 + 1 = "20 days left."; less than one
                    // day left shows "Expires today", and below zero shows "Expired".
                    duration = purpose.getDuration() - elapsed;
                    if ( duration < 0 )
                    {
                        periodValue.setText( periodValue.getText() + ": " + "Expired" );
                        periodValue.setForeground( EXPIRED_COLOR );
                    }
                    else if ( duration < MILLIS_PER_DAY )
                    {
                        periodValue.setText( periodValue.getText() + ": " + "Expires today" );
                        periodValue.setForeground( EXPIRED_COLOR );
                    }
                    else
                    {
                        periodValue.setText( periodValue.getText() + ": " + ( duration / MILLIS_PER_DAY + 1 ) + " " + "days left." );
                        periodValue.setForeground( VALID_COLOR );
                    }
                }
            }
            else
            {
                // No activation is stored yet, so the button is shown and enabled to let the user
                // start the period.
                periodValue.setText( periodValue.getText() + ": " + " Not activated." );
                activateButton.setVisible( true );
                activateButton.setEnabled( true );
                periodValue.setForeground( INACTIVE_COLOR );
            }
        }

    }

    /**
     * Activation can't be undone from this panel: the date written below is what showPurpose
     * measures the elapsed time from.
     */
    private void onActivateClicked()
    {
        if ( warnBeforeActivate )
        {
            final String lineSep = System.getProperty( "line.separator" );
            final JTextArea ta = new JTextArea();
            ta.setText( "Activating a purpose is permanent." + lineSep + lineSep + "After you activate a purpose it will start" + lineSep
                    + "working for the period specified." );
            Font f = ta.getFont();
            // Bold monospaced text 1.2 times the text area's size, truncated to whole points for
            // the Font constructor.
            ta.setFont( new Font( "Monospaced", Font.BOLD | f.getStyle(), (int)( f.getSize() * 1.2f ) ) );
            ta.setEditable( false );
            ta.setBorder( BorderFactory.createEtchedBorder() );
            AbstractButton noWarnMore = new JCheckBox( "Do not warn further." );
            // Dialog on the panel's window holding the text, a spacer label and the checkbox;
            // "Cancel" is the initially selected option.
            int res = JOptionPane.showOptionDialog( SwingUtilities.windowForComponent( this ), new Object[] { ta, new JLabel( " " ),
                    noWarnMore }, "Activation warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[] {
                    "Continue", "Cancel" }, "Cancel" );
            // showOptionDialog returns the index of the chosen option, so 0 (OK_OPTION) means
            // "Continue". Cancel gives 1 and closing the window gives CLOSED_OPTION; both return
            // before anything is stored or the checkbox is read.
            if ( res != JOptionPane.OK_OPTION )
            {
                return;
            }
            if ( noWarnMore.isSelected() )
            {
                warnBeforeActivate = false;
            }
        }

        final String id = productId + "/" + purposeIndex;
        // Records the current time as the activation moment under the same key that showPurpose
        // looks up.
        LicenseDateRegistry.getInstance().setDate( id, new Date() );

        // A PurposeDetailPanel parent is asked to refresh. Otherwise the panel redraws itself from
        // its stored fields, which now shows the days left in place of the button.
        if ( this.getParent() instanceof PurposeDetailPanel )
        {
            ( (PurposeDetailPanel)getParent() ).refresh();
        }
        else
        {
            showPurpose( purpose, productId, purposeIndex );
        }

    }

}
