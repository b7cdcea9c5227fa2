/*
 * Swing action that imports license files chosen by the user. It shows the frame's multi-file
 * chooser, loads each file through LicenseFile, gathers every license whose serial number has not
 * yet appeared in this import, and lists one summary line per file in a dialog next to a
 * personal-or-application choice. On Import the gathered licenses are added to the chosen
 * repository and the frame's tree is refreshed. The list, its model and the radio panel are built
 * once in the constructor and reused by every invocation.
 */
package app.license.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;

import app.license.LicenseFile;
import app.license.LicenseRepository;
import app.license2.License;

public class LicenseImportAction extends AbstractAction {
	
	/**
	 * Public and mutable so the wording can be replaced; the two radio labels are read only once,
	 * when the action is constructed, while the others are read each time a dialog is shown.
	 */
	public static String noSelectionTitle = "No files selected";
	public static String noSelectionMessage = "No files were selected to import.";
	public static String closeText = "Close";
	public static String cancelText = "Cancel";
	public static String importText = "Import";
	public static String importDialogTitle = "Select import location";
	public static String personalLicenseLabel = "Import as personal licenses.";
	public static String applicationLicenseLabel = "Import as application licenses.";


	/**
	 * Supplies the file chooser, dialog icon, license store and tree refresh, so actionPerformed
	 * needs it non-null.
	 */
	private LicenseManagerFrame frame = null;
	private JScrollPane listScroll = new JScrollPane();
	private DefaultListModel listModel = new DefaultListModel();
	private JPanel optionsPanel = new JPanel();
	private JRadioButton personalButton = new JRadioButton();
	private JRadioButton applicationButton = new JRadioButton();


	public LicenseImportAction( LicenseManagerFrame frame ) {

		super();
		this.frame = frame;
		this.buildUI();
	}


	public LicenseImportAction( LicenseManagerFrame frame, String name ) {

		super( name );
		this.frame = frame;
		this.buildUI();
	}


	public LicenseImportAction( LicenseManagerFrame frame, String name, Icon icon ) {

		super( name, icon );
		this.frame = frame;
		this.buildUI();
	}


	private void buildUI() {

		this.personalButton.setText( LicenseImportAction.personalLicenseLabel );
		this.applicationButton.setText( LicenseImportAction.applicationLicenseLabel );
		this.personalButton.setFocusPainted( false );
		this.applicationButton.setFocusPainted( false );
		this.personalButton.setContentAreaFilled( false );
		this.applicationButton.setContentAreaFilled( false );

		ButtonGroup buttons = new ButtonGroup();
		buttons.add( this.personalButton );
		buttons.add( this.applicationButton );

		this.optionsPanel.setLayout( new GridLayout( 0, 1, 3, 3 ) );
		this.optionsPanel.setBackground( Color.white );

		Border border = BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
		this.optionsPanel.setBorder( border );

		this.optionsPanel.add( this.personalButton );
		this.optionsPanel.add( this.applicationButton );
		// Preselects personal import so the dialog opens with one option chosen; the ButtonGroup
		// keeps the two choices exclusive.
		this.personalButton.doClick();

		JList list = new JList();
		list.setVisibleRowCount( 4 );
		list.setModel( this.listModel );

		Font font = list.getFont();
		// Monospaced, keeping the default style and size, so the summary lines line up.
		list.setFont( new Font( "Monospaced", font.getStyle(), font.getSize() ) );

		// The result list is read-only: it never reports or keeps a selection.
		list.setSelectionModel( new ListSelectionModel() {

			public void setSelectionInterval( int index0, int index1 ) {
			}


			public void addSelectionInterval( int index0, int index1 ) {
			}


			public void removeSelectionInterval( int index0, int index1 ) {
			}


			public int getMinSelectionIndex() {

				return 0;
			}


			public int getMaxSelectionIndex() {

				return 0;
			}


			public boolean isSelectedIndex( int x ) {

				return false;
			}


			public int getAnchorSelectionIndex() {

				return 0;
			}


			public void setAnchorSelectionIndex( int x ) {
			}


			public int getLeadSelectionIndex() {

				return 0;
			}


			public void setLeadSelectionIndex( int x ) {
			}


			public void clearSelection() {
			}


			public boolean isSelectionEmpty() {

				return true;
			}


			public void insertIndexInterval( int index, int length, boolean before ) {
			}


			public void removeIndexInterval( int index0, int index1 ) {
			}


			public void setValueIsAdjusting( boolean x ) {
			}


			public boolean getValueIsAdjusting() {

				return false;
			}


			public void setSelectionMode( int x ) {
			}


			public int getSelectionMode() {

				return 0;
			}


			public void addListSelectionListener( ListSelectionListener x ) {
			}


			public void removeListSelectionListener( ListSelectionListener x ) {
			}

		} );

		this.listScroll.setViewportView( list );
		// With no horizontal scrolling, long paths are shortened before they are listed.
		this.listScroll.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
	}


	public void actionPerformed( ActionEvent event ) {

		JFileChooser choose = this.frame.getFileChooser();
		// Clears any files picked in an earlier run, since the chooser is shared with the frame.
		choose.setSelectedFiles( null );
		if( choose.showOpenDialog( this.frame ) != JFileChooser.APPROVE_OPTION ) return;
		File[] files = choose.getSelectedFiles();

		if( files == null || files.length == 0 ) {

			JOptionPane.showOptionDialog( this.frame,
					LicenseImportAction.noSelectionMessage,
					LicenseImportAction.noSelectionTitle,
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
					new Object[] { LicenseImportAction.closeText }, LicenseImportAction.closeText );
			return;
		}

		ArrayList messages = new ArrayList();
		ArrayList imported = new ArrayList();
		ArrayList serialNumbers = new ArrayList();

		for( int index = 0; index < files.length; index++ ) {

			File file = files[index];
			String path = file.getPath();
			// A path over 30 characters is shown as its first 10 characters, '...', and its last
			// 27, which is 40 characters in all.
			if( path.length() > 30 ) path = path.substring( 0, 10 ) + "..." + path.substring( path.length() - 27 );
			LicenseFile licenseFile = new LicenseFile( file );
			License[] licenses = licenseFile.getEntries();

			// A read error takes precedence over whatever getEntries returned; a missing file gets
			// its own wording.
			if( licenseFile.getError() != null ) {

				String error = "";
				if( licenseFile.getError() instanceof FileNotFoundException ) {

					error = path + ": File does not exist.";

				} else {

					error = path + ": Error reading file.";
				}
				messages.add( error );

			} else if( licenses == null || licenses.length == 0 ) {

				messages.add( path + ":  Contains no licenses." );

			} else {

				int imports = 0;
				int duplicates = 0;

				for( int index1 = 0; index1 < licenses.length; index1++ ) {

					License entry = licenses[index1];
					// Null entries are counted neither as imports nor as duplicates.
					if( entry == null ) continue;

					// serialNumbers spans every file in this run, so a serial seen earlier in the
					// same file or in a previous file counts as a duplicate and only its first
					// occurrence is imported.
					if( serialNumbers.contains( entry.getSerialNumber() ) ) {

						++duplicates;

					} else {

						++imports;
						imported.add( entry );
						serialNumbers.add( entry.getSerialNumber() );
					}
				}

				String message = null;

				if( imports == 0 ) {

					message = path + ": no new licenses";

				} else if( imports == 1 ) {

					message = path + ": " + imports + " " + "new license";

				} else {

					message = path + ": " + imports + " " + "new licenses";
				}

				// With two imports and one duplicate the line ends ': 2 new licenses, 1 duplicate
				// license.'
				if( duplicates == 0 ) {

					message = message + ".";

				} else if( duplicates == 1 ) {

					message = message + ", " + duplicates + " " + "duplicate license.";

				} else {

					message = message + ", " + duplicates + " " + "duplicate licenses.";
				}
				messages.add( message );
			}
		}

		// The model is shared across runs, so the previous summary is cleared first.
		this.listModel.removeAllElements();

		for( Iterator iterator = messages.iterator(); iterator.hasNext(); ) {

			this.listModel.addElement( iterator.next() );
		}

		int result = JOptionPane.showOptionDialog( this.frame,
				new Object[] { this.listScroll, this.optionsPanel },
				LicenseImportAction.importDialogTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
				this.frame.getAboutIcon(),
				new Object[] { LicenseImportAction.importText, LicenseImportAction.cancelText },
				LicenseImportAction.importText );
		// showOptionDialog returns the chosen option's index; Import is index 0, equal to
		// YES_OPTION, while Cancel gives 1 and closing the dialog gives -1, and both return
		// without adding anything.
		if( result != JOptionPane.YES_OPTION ) return;
		LicenseRepository store = null;

		if( this.applicationButton.isSelected() ) {

			store = this.frame.getLicenseStore().getAppStore();

		} else {

			store = this.frame.getLicenseStore().getHomeStore();
		}

		// If every file failed or held only duplicates, nothing is added here, but the tree is
		// still refreshed.
		for( Iterator iterator = imported.iterator(); iterator.hasNext(); ) {

			store.add( (License) iterator.next() );
		}

		this.frame.refreshTree( false );
	}

}
