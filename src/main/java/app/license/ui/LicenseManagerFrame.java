/*
 * Builds the license manager window: a toolbar and menus bound to shared Action objects, a tree
 * table listing the personal (home store) and application licenses, and a detail panel for the
 * selected license. Every constructor runs initComponents, which loads the images, builds the
 * bars, loads both stores, fills the tree and takes a snapshot of the stored serial numbers.
 * AboutAction, HelpAction, DeleteAction, ReloadAction, SaveAction and QuitAction call back into
 * the package-private methods here. Edits change the stores, refreshTree rebuilds the category
 * nodes from them, and updateSelection refreshes the detail panel and the Delete action. isSaved
 * compares the stores with the serial snapshot taken by refreshSerials, and quit uses it to decide
 * whether to ask about saving.
 */
package app.license.ui;

import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class LicenseManagerFrame extends javax.swing.JFrame {
   /**
    * Texts shown in dialogs, tree labels and the file chooser. They are static, so every frame
    * instance shares them.
    */
   private static String aboutTitle = "About License manager";
   private static String productName = "Brightfield License Manager";
   private static String versionText = "Version 2.0";
   private static String copyrightText = "(c) Brightfield Corp.";
   private static String websiteUrl = "http://www.brightfield.example/";
   private static String closeText = "Close";
   private static String helpTitle = "License manager help";
   private static String helpImport = "Import (Ctrl+I) adds the licenses of .elx files to your personal or to the application licenses.";
   private static String helpDetails = "Select a license to see its details; Activate starts the validity period of a purpose.";
   private static String helpDelete = "Delete (Shift+Delete) removes the selected licenses.";
   private static String helpSave = "Save (Ctrl+S) writes the licenses to disk, Reload (F5) reads them again.";
   private static String errorTitle = "IO Error.";
   private static String ioErrorMessage = "An Input/Output error occured.";
   private static String installedLabel = "Installed licenses";
   private static String personalLabel = "Personal licenses";
   private static String applicationLabel = "Application licenses";
   private static String savePersonalError = "Could not save your personal licenses.";
   private static String saveApplicationError = "Could not save your application licenses.";
   private static String readPersonalError = "Could not read your personal licenses.";
   private static String readApplicationError = "Could not read the application licenses.";
   private static String fileViewName = "Brightfield License";
   private java.awt.Container contentPane;
   private java.awt.Image appImage;
   private java.awt.Image watermarkImage;
   private javax.swing.ImageIcon aboutIcon;
   private javax.swing.ImageIcon packIcon16;
   private javax.swing.ImageIcon licenseIcon16;
   private javax.swing.ImageIcon packIcon32;
   private javax.swing.ImageIcon licenseIcon32;
   /**
    * Package-visible so LicenseFileFilter can put it in the chooser's filter description.
    */
   static String appTitle = "Brightfield Licenses";
   private javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser();
   private java.awt.BorderLayout layout = new java.awt.BorderLayout();
   private javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();
   private javax.swing.JToolBar toolBar = new javax.swing.JToolBar();
   /**
    * toolbarIcons must be declared, and so initialized, before actions, because the Actions
    * constructor reads its icons. Swapping these two lines would leave toolbarIcons null at that
    * point.
    */
   private ToolbarIcons toolbarIcons = new ToolbarIcons();
   Actions actions = new Actions();
   private javax.swing.JSplitPane splitPane = new javax.swing.JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT, true);
   private app.license.treetable.LicenseTreeTable licenseTree;
   private app.license.treetable.model.CategoryNode rootNode;
   private app.license.treetable.model.CategoryTableModel treeModel;
   private javax.swing.JScrollPane treeScroll = new javax.swing.JScrollPane();
   private WatermarkViewport treeViewport = new WatermarkViewport();
   /**
    * Holds the home store, shown as personal licenses, and the application store. Every load,
    * save, delete and tree rebuild here goes through it.
    */
   private app.license.LicenseStorage licenseStore = new app.license.LicenseStorage();
   private LicenseDetailPanel detailPanel = new LicenseDetailPanel();
   private javax.swing.JScrollPane detailScroll = new javax.swing.JScrollPane();
   /**
    * Serial numbers recorded by refreshSerials at start-up and after each fully successful save.
    * isSaved compares the stores with these two lists.
    */
   private ArrayList personalSerials = new java.util.ArrayList();
   private ArrayList applicationSerials = new java.util.ArrayList();
   /**
    * Any exception thrown while building the window is printed and swallowed, so the constructor
    * still returns a frame, possibly only partly built.
    */
   public LicenseManagerFrame() {
      try {
         this.initComponents();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public LicenseManagerFrame(java.awt.GraphicsConfiguration configuration) {
      super(configuration);
      try {
         this.initComponents();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public LicenseManagerFrame(String title) {
      super(title);
      try {
         this.initComponents();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public LicenseManagerFrame(String title, java.awt.GraphicsConfiguration configuration) {
      super(title, configuration);
      try {
         this.initComponents();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public javax.swing.ImageIcon getAboutIcon() {
      return aboutIcon;
   }

   public Actions getActions() {
      return actions;
   }

   public java.awt.Image getAppImage() {
      return appImage;
   }

   public ToolbarIcons getToolbarIcons() {
      return toolbarIcons;
   }

   public javax.swing.JFileChooser getFileChooser() {
      return fileChooser;
   }

   public app.license.LicenseStorage getLicenseStore() {
      return licenseStore;
   }

   /**
    * Loads the small toolbar images once per frame. Each Action takes its icon from here when
    * Actions is built.
    */
   public class ToolbarIcons {
      private javax.swing.ImageIcon importIcon;
      private javax.swing.ImageIcon saveAllIcon;
      private javax.swing.ImageIcon addIcon;
      private javax.swing.ImageIcon newIcon;
      private javax.swing.ImageIcon refreshIcon;
      private javax.swing.ImageIcon helpIcon;
      private javax.swing.ImageIcon aboutIcon;
      private javax.swing.ImageIcon stopIcon;

      private ToolbarIcons() {
         // The leading slash makes getResource search from the classpath root rather than from
         // this class's package; every named file must be found there for its icon to load.
         String base = "/toolbarButtonGraphics/general/";
         String ending = "16.gif";
         importIcon = new javax.swing.ImageIcon(getClass().getResource(base + "Import" + ending));
         saveAllIcon = new javax.swing.ImageIcon(getClass().getResource(base + "SaveAll" + ending));
         addIcon = new javax.swing.ImageIcon(getClass().getResource(base + "Add" + ending));
         newIcon = new javax.swing.ImageIcon(getClass().getResource(base + "New" + ending));
         refreshIcon = new javax.swing.ImageIcon(getClass().getResource(base + "Refresh" + ending));
         helpIcon = new javax.swing.ImageIcon(getClass().getResource(base + "Help" + ending));
         aboutIcon = new javax.swing.ImageIcon(getClass().getResource(base + "About" + ending));
         stopIcon = new javax.swing.ImageIcon(getClass().getResource(base + "Stop" + ending));
      }

      public javax.swing.ImageIcon getAboutIcon() {
         return aboutIcon;
      }

      public javax.swing.ImageIcon getAddIcon() {
         return addIcon;
      }

      public javax.swing.ImageIcon getNewIcon() {
         return newIcon;
      }

      public javax.swing.ImageIcon getHelpIcon() {
         return helpIcon;
      }

      public javax.swing.ImageIcon getRefreshIcon() {
         return refreshIcon;
      }

      public javax.swing.ImageIcon getImportIcon() {
         return importIcon;
      }

      public javax.swing.ImageIcon getStopIcon() {
         return stopIcon;
      }

      public javax.swing.ImageIcon getSaveAllIcon() {
         return saveAllIcon;
      }
   }

   /**
    * Creates one Action per command, and the same instance is added to the toolbar and to the
    * menus. Enabling or disabling it, as updateSelection does for Delete, therefore updates both.
    */
   public class Actions {
      private javax.swing.Action importAction;
      private javax.swing.Action saveAction;
      private javax.swing.Action deleteAction;
      private javax.swing.Action reloadAction;
      private javax.swing.Action helpAction;
      private javax.swing.Action aboutAction;
      javax.swing.Action quitAction;

      public Actions() {
         importAction = new LicenseImportAction(LicenseManagerFrame.this, "Import a license", toolbarIcons.importIcon);
         importAction.putValue(javax.swing.Action.SHORT_DESCRIPTION, "Import a license");
         // The ACCELERATOR_KEY values are used by the menu items that initMenuBar creates from
         // these actions, not by the toolbar buttons. About has no toolbar button and is reached
         // by key only through its Help menu item.
         importAction.putValue(javax.swing.Action.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.ActionEvent.CTRL_MASK));
         reloadAction = new ReloadAction(LicenseManagerFrame.this, "Reload license store", toolbarIcons.refreshIcon);
         reloadAction.putValue(javax.swing.Action.SHORT_DESCRIPTION, "Reload licenses from store");
         reloadAction.putValue(javax.swing.Action.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
         saveAction = new SaveAction(LicenseManagerFrame.this, "Save license store", toolbarIcons.saveAllIcon);
         saveAction.putValue(javax.swing.Action.SHORT_DESCRIPTION, "Save licenses to store");
         saveAction.putValue(javax.swing.Action.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.ActionEvent.CTRL_MASK));
         deleteAction = new DeleteAction(LicenseManagerFrame.this, "Delete selected", toolbarIcons.newIcon);
         deleteAction.putValue(javax.swing.Action.SHORT_DESCRIPTION, "Remove selected licenses");
         deleteAction.putValue(javax.swing.Action.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, java.awt.event.ActionEvent.SHIFT_MASK));
         helpAction = new HelpAction(LicenseManagerFrame.this, "Help", toolbarIcons.helpIcon);
         helpAction.putValue(javax.swing.Action.SHORT_DESCRIPTION, "Get help on the license manager.");
         helpAction.putValue(javax.swing.Action.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
         aboutAction = new AboutAction(LicenseManagerFrame.this, "About...", toolbarIcons.aboutIcon);
         aboutAction.putValue(javax.swing.Action.SHORT_DESCRIPTION, "About the license manager.");
         aboutAction.putValue(javax.swing.Action.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, java.awt.event.ActionEvent.ALT_MASK));
         quitAction = new QuitAction(LicenseManagerFrame.this, "Quit", toolbarIcons.stopIcon);
         quitAction.putValue(javax.swing.Action.SHORT_DESCRIPTION, "Quit the license manager");
         quitAction.putValue(javax.swing.Action.ACCELERATOR_KEY, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, java.awt.event.ActionEvent.CTRL_MASK));
      }

      public javax.swing.Action getAboutAction() {
         return aboutAction;
      }

      public javax.swing.Action getDeleteAction() {
         return deleteAction;
      }

      public javax.swing.Action getHelpAction() {
         return helpAction;
      }

      public javax.swing.Action getReloadAction() {
         return reloadAction;
      }

      public javax.swing.Action getImportAction() {
         return importAction;
      }

      public javax.swing.Action getQuitAction() {
         return quitAction;
      }

      public javax.swing.Action getSaveAction() {
         return saveAction;
      }
   }

   /**
    * Saves the home store and then the application store, each in its own try, so a failure in the
    * first does not skip the second. Each failed store gets its own error dialog, shown only while
    * the window is visible.
    */
   final void saveLicenses(java.awt.event.ActionEvent ev) {
      java.io.IOException homeEx = null;
      java.io.IOException appEx = null;
      try {
         licenseStore.getHomeStore().save();
      } catch (java.io.IOException ex) {
         homeEx = ex;
      }
      try {
         licenseStore.getAppStore().save();
      } catch (java.io.IOException ex) {
         appEx = ex;
      }
      if (homeEx != null && this.isVisible())
         javax.swing.JOptionPane.showOptionDialog(this, new Object[]{ioErrorMessage, savePersonalError}, errorTitle, javax.swing.JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.ERROR_MESSAGE, null, new Object[]{closeText}, closeText);
      if (appEx != null && this.isVisible())
         javax.swing.JOptionPane.showOptionDialog(this, new Object[]{ioErrorMessage, saveApplicationError}, errorTitle, javax.swing.JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.ERROR_MESSAGE, null, new Object[]{closeText}, closeText);
      // The serial snapshot is renewed only when both saves succeed. After any failure isSaved
      // keeps reporting unsaved changes, so quit's Yes path will not close the window.
      if (homeEx == null && appEx == null)
         refreshSerials();
   }

   /**
    * Removes every selected license row from the store its category stands for. A license row has
    * a path of three nodes: root, category, license. Category index 0 is the personal node and 1
    * the application node, in the order refreshTree adds them; rows for the root and for
    * categories are skipped.
    */
   void deleteSelected(java.awt.event.ActionEvent ev) {
      try {
         javax.swing.tree.TreePath[] sels = licenseTree.getTree().getSelectionPaths();
         if (sels == null || sels.length == 0) return;
         for (int j = 0; j < sels.length; ++j) {
            javax.swing.tree.TreePath sel = sels[j];
            if (sel.getPathCount() == 3) {
               javax.swing.tree.TreeNode category = (javax.swing.tree.TreeNode) (sel.getPathComponent(1));
               int categoryIndex = rootNode.getIndex(category);
               // The license row's node holds a TreeItem whose user object is the License, and
               // removal goes by that license's serial number.
               if (categoryIndex == 0 || categoryIndex == 1) {
                  app.license.treetable.model.CategoryNode licenseNode = (app.license.treetable.model.CategoryNode) (sel.getPathComponent(2));
                  TreeItem ti = (TreeItem) licenseNode.getUserObject();
                  app.license2.License l = (app.license2.License) ti.getUserObject();
                  if (categoryIndex == 0)
                     licenseStore.getHomeStore().removeById(l.getSerialNumber());
                  else
                     licenseStore.getAppStore().removeById(l.getSerialNumber());
               }
            }
         }
      } finally {
         // This runs even on the early return with no selection, and on any exception, so the tree
         // and the Delete action are refreshed either way. The serial snapshot is not touched, so
         // after a removal isSaved reports unsaved changes until the next save.
         refreshTree(false);
         updateSelection();
      }
   }

   /**
    * Reloads both stores independently and reports each failure in its own dialog while the window
    * is visible, then rebuilds the tree, keeping the current expansion. The serial snapshot stays
    * as it was, so isSaved afterwards compares the reloaded contents with the last save.
    */
   final void reloadLicenses(java.awt.event.ActionEvent ev) {
      java.io.IOException homeEx = null;
      java.io.IOException appEx = null;
      try {
         licenseStore.getHomeStore().load();
      } catch (java.io.IOException ex) {
         homeEx = ex;
      }
      try {
         licenseStore.getAppStore().load();
      } catch (java.io.IOException ex) {
         appEx = ex;
      }
      if (homeEx != null && this.isVisible())
         javax.swing.JOptionPane.showOptionDialog(this, new Object[]{ioErrorMessage, readPersonalError}, errorTitle, javax.swing.JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.ERROR_MESSAGE, null, new Object[]{closeText}, closeText);
      if (appEx != null && this.isVisible())
         javax.swing.JOptionPane.showOptionDialog(this, new Object[]{ioErrorMessage, readApplicationError}, errorTitle, javax.swing.JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.ERROR_MESSAGE, null, new Object[]{closeText}, closeText);
      refreshTree(false);
   }

   final void showHelp(java.awt.event.ActionEvent ev) {
      javax.swing.JLabel productNameComp = new javax.swing.JLabel(productName);
      java.awt.Font f = productNameComp.getFont();
      // Bold heading at 1.3 times the default label size, so a 12 point font becomes 15.6 points.
      productNameComp.setFont(f.deriveFont(java.awt.Font.BOLD, f.getSize2D() * 1.3f));

      // JOptionPane puts each element of the message array on its own row: the heading component
      // first, then each help string, with a single Close button.
      javax.swing.JOptionPane.showOptionDialog(this, new Object[]{productNameComp, helpImport, helpDetails, helpDelete, helpSave}, helpTitle, javax.swing.JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.PLAIN_MESSAGE, aboutIcon, new Object[]{closeText}, closeText);
   }

   final void showAbout(java.awt.event.ActionEvent ev) {
      javax.swing.JLabel productNameComp = new javax.swing.JLabel(productName);
      javax.swing.JLabel versionTextComp = new javax.swing.JLabel(versionText);
      javax.swing.JLabel copyrightComp = new javax.swing.JLabel(copyrightText);
      javax.swing.JLabel websiteUrlComp = new javax.swing.JLabel(websiteUrl);

      java.awt.Font f = productNameComp.getFont();
      productNameComp.setFont(f.deriveFont(java.awt.Font.BOLD, f.getSize2D() * 1.3f));

      javax.swing.JOptionPane.showOptionDialog(this, new Object[]{productNameComp, versionTextComp, copyrightComp, websiteUrlComp}, aboutTitle, javax.swing.JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.PLAIN_MESSAGE, aboutIcon, new Object[]{closeText}, closeText);
   }

   /**
    * Asks about saving only when isSaved finds that the stores differ from the snapshot. The
    * dialog returns the index of the chosen option: Yes gives 0 (YES_OPTION) and No gives 1
    * (NO_OPTION). Cancel gives 2 and closing the dialog gives -1, and both leave the window open.
    */
   final void quit(java.awt.event.ActionEvent ev) {
      if (!isSaved()) {
         String title = "License databases have changed";
         String question = "Save before quitting?";
         int ret = javax.swing.JOptionPane.showOptionDialog(this, new Object[]{title, question}, "Save License databases?", javax.swing.JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE, null, new Object[]{"Yes", "No", "Cancel"}, "Yes");
         if (ret == javax.swing.JOptionPane.YES_OPTION) {
            saveLicenses(ev);
            // isSaved is checked again because saveLicenses renews the snapshot only when both
            // stores were written. If either failed, the window stays open behind its error
            // dialog.
            if (isSaved())
               this.dispose();
         } else if (ret == javax.swing.JOptionPane.NO_OPTION)
            this.dispose();
      } else
         this.dispose();
   }

   /**
    * Order matters here. loadImages must run before setIconImage and initTree, which use appImage,
    * the watermark and the icons. The stores are loaded before initTree, so the first tree and the
    * first serial snapshot reflect their contents.
    */
   private void initComponents() {
      boolean jvm14 = false;
      try {
         Class spinnerClass = Class.forName("javax.swing.JSpinner");
         if (spinnerClass != null)
            jvm14 = true;
      } catch (Exception ex) {
      }
      // antialiasing is only switched on when javax.swing.JSpinner is available
      AntialiasedPanel panel = new AntialiasedPanel();
      panel.setBackground(java.awt.Color.white);
      panel.setAntialiased(jvm14);
      this.setContentPane(panel);
      contentPane = panel;
      loadImages();
      initPlaceholder();
      this.setIconImage(appImage);
      initMenuBar();
      this.setJMenuBar(menuBar);
      contentPane.setLayout(layout);
      contentPane.add(toolBar, java.awt.BorderLayout.NORTH);
      contentPane.add(splitPane, java.awt.BorderLayout.CENTER);
      initToolBar();
      // Load failures at start-up are ignored without any dialog, and the tree then shows whatever
      // each store holds afterwards.
      try {
         licenseStore.getAppStore().load();
      } catch (Exception ex) {
      }
      try {
         licenseStore.getHomeStore().load();
      } catch (Exception ex) {
      }
      initTree();
      updateSelection();
      detailPanel.setOpaque(false);
      detailScroll.setOpaque(false);
      detailScroll.getViewport().setOpaque(false);
      detailScroll.setViewportView(detailPanel);
      detailScroll.setBorder(null);
      detailScroll.setViewportBorder(null);
      splitPane.setLeftComponent(treeScroll);
      splitPane.setRightComponent(detailScroll);
      splitPane.setBorder(null);
      splitPane.setOpaque(false);
      // The chooser opens in the working directory, accepts several files at once, and through the
      // filter lists only directories and .elx files.
      fileChooser.setCurrentDirectory(new File("."));
      fileChooser.setMultiSelectionEnabled(true);
      fileChooser.setFileSelectionMode(fileChooser.FILES_ONLY);
      fileChooser.setFileFilter(new LicenseFileFilter(this));
      // The look and feel's own file view is fetched before setFileView replaces it. It is handed
      // to LicenseFileView together with the extension, the display name and the small license
      // icon.
      javax.swing.filechooser.FileView systemView = fileChooser.getUI().getFileView(fileChooser);
      fileChooser.setFileView(new LicenseFileView("elx", fileViewName, licenseIcon16, systemView));
      this.addWindowListener(new WindowCloseAdapter(this));
      // A resize weight of 0 gives all extra width to the detail side when the window grows, so
      // the tree keeps its width. The one-touch arrows let either side be collapsed, and
      // refreshTree leaves a collapsed side alone.
      splitPane.setResizeWeight(0D);
      splitPane.setOneTouchExpandable(true);
   }

   /**
    * getResource with a bare name resolves relative to the package of the runtime class.
    * createImage loads the two Images lazily, while ImageIcon waits for its image to finish
    * loading.
    */
   private void loadImages() {
      appImage = this.getToolkit().createImage(this.getClass().getResource("application16.gif"));
      watermarkImage = this.getToolkit().createImage(this.getClass().getResource("watermark.png"));
      aboutIcon = new ImageIcon(this.getClass().getResource("about.gif"));
      licenseIcon16 = new ImageIcon(this.getClass().getResource("license16.gif"));
      licenseIcon32 = new ImageIcon(this.getClass().getResource("license32.gif"));
      packIcon16 = new ImageIcon(this.getClass().getResource("lpack16.gif"));
      packIcon32 = new ImageIcon(this.getClass().getResource("lpack32.gif"));
   }

   private void initPlaceholder() {
   }

   /**
    * removeAll lets this run again without duplicating buttons. About is left off the toolbar and
    * is reached only through the Help menu.
    */
   private void initToolBar() {
      toolBar.removeAll();
      toolBar.add(actions.reloadAction);
      toolBar.add(actions.saveAction);
      toolBar.addSeparator();
      toolBar.add(actions.importAction);
      toolBar.addSeparator();
      toolBar.add(actions.deleteAction);
      toolBar.addSeparator();
      toolBar.add(actions.helpAction);
      toolBar.addSeparator();
      toolBar.add(actions.quitAction);
      toolBar.setFloatable(false);
   }

   /**
    * Builds File, Edit and Help menus from the shared actions and replaces any menus already in
    * menuBar.
    */
   private void initMenuBar() {
      javax.swing.JMenu fileMenu = new javax.swing.JMenu("File", true);
      fileMenu.add(actions.reloadAction);
      fileMenu.add(actions.saveAction);
      fileMenu.addSeparator();
      fileMenu.add(actions.importAction);
      fileMenu.addSeparator();
      fileMenu.add(actions.quitAction);

      javax.swing.JMenu editMenu = new javax.swing.JMenu("Edit", true);
      editMenu.add(actions.deleteAction);

      javax.swing.JMenu helpMenu = new javax.swing.JMenu("Help", true);
      helpMenu.add(actions.helpAction);
      helpMenu.add(actions.aboutAction);

      menuBar.removeAll();
      menuBar.add(fileMenu);
      menuBar.add(editMenu);
      menuBar.add(helpMenu);
   }

   /**
    * The root holds a two-cell array: a TreeItem with the application icon and the installed
    * label, and a null second cell. Its category children are added later by refreshTree(true),
    * which also expands both of them.
    */
   private void initTree() {
      rootNode = new app.license.treetable.model.CategoryNode(new Object[]{new TreeItem(new javax.swing.ImageIcon(appImage), installedLabel), null}, true);
      treeModel = new LicenseTableModel(this, rootNode, true);
      licenseTree = new app.license.treetable.LicenseTreeTable(treeModel);
      treeScroll.setViewport(treeViewport);
      treeViewport.setWatermark(watermarkImage);
      licenseTree.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
      licenseTree.getTree().setShowsRootHandles(true);
      licenseTree.getTree().setCellRenderer(new LicenseTreeCellRenderer());
      licenseTree.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      treeScroll.setViewportView(licenseTree);
      treeScroll.getViewport().setBackground(licenseTree.getBackground());
      treeScroll.setBorder(null);
      treeScroll.setViewportBorder(null);
      // The table, the scroll pane, its viewport and the renderer backgrounds are all made
      // transparent so that the watermark image given to treeViewport can show behind the rows.
      licenseTree.setOpaque(false);
      treeScroll.setOpaque(false);
      treeScroll.getViewport().setOpaque(false);
      // Color(0, true) is an ARGB value with alpha 0, which is a fully transparent background.
      licenseTree.setBackground(new java.awt.Color(0, true));
      javax.swing.tree.TreeCellRenderer treeRenderer = licenseTree.getTree().getCellRenderer();
      if (treeRenderer instanceof javax.swing.tree.DefaultTreeCellRenderer) {
         javax.swing.tree.DefaultTreeCellRenderer defaultTreeRenderer = (javax.swing.tree.DefaultTreeCellRenderer) treeRenderer;
         defaultTreeRenderer.setBackgroundSelectionColor(null);
         defaultTreeRenderer.setBackgroundNonSelectionColor(null);
      }
      javax.swing.table.DefaultTableCellRenderer tableRenderer = new javax.swing.table.DefaultTableCellRenderer();
      java.awt.Font tableFont = licenseTree.getFont();
      // Keeps the table's size and style but forces a bold monospaced face on all cells, so serial
      // numbers line up digit by digit.
      java.awt.Font serialFont = new java.awt.Font("Monospaced", tableFont.getStyle() | java.awt.Font.BOLD, tableFont.getSize());
      licenseTree.setFont(serialFont);
      licenseTree.setDefaultRenderer(Object.class, new DelegatingCellRenderer(tableRenderer));
      // force expands both categories on first display. refreshSerials then takes the initial
      // snapshot, so a freshly opened window counts as saved.
      refreshTree(true);
      refreshSerials();
      updateSelection();
      licenseTree.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
         public void valueChanged(javax.swing.event.ListSelectionEvent ev) {
            // updateSelection reads the tree's selection paths rather than this event. It is
            // deferred to a later turn of the event queue so that the selection change has
            // finished being dispatched first.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  updateSelection();
               }
            });
         }
      });
      // Expanding or collapsing changes which rows exist, so the column widths are fitted again
      // each time.
      licenseTree.getTree().addTreeExpansionListener(new javax.swing.event.TreeExpansionListener() {
         public void treeExpanded(javax.swing.event.TreeExpansionEvent ev) {
            UiUtils.fitColumns(licenseTree);
         }

         public void treeCollapsed(javax.swing.event.TreeExpansionEvent ev) {
            UiUtils.fitColumns(licenseTree);
         }
      });
   }

   /**
    * Records the current serial numbers of both stores. A null license array is treated as empty
    * by the loop condition. This method is synchronized on the frame, like isSaved and
    * refreshTree.
    */
   protected synchronized void refreshSerials() {
      app.license2.License[] appLicenses = licenseStore.getAppStore().getLicenses();
      applicationSerials.clear();
      for (int i = 0; appLicenses != null && i < appLicenses.length; ++i) {
         app.license2.License l = appLicenses[i];
         applicationSerials.add(l.getSerialNumber());
      }
      app.license2.License[] homeLicenses = licenseStore.getHomeStore().getLicenses();
      personalSerials.clear();
      for (int i = 0; homeLicenses != null && i < homeLicenses.length; ++i) {
         app.license2.License l = homeLicenses[i];
         personalSerials.add(l.getSerialNumber());
      }
   }

   // compares the stores' current serial numbers with those recorded by refreshSerials()
   protected synchronized boolean isSaved() {
      {
         // Compares the lists as multisets: each current serial must remove one matching entry
         // from a copy of the snapshot, and nothing may be left over. Example: snapshot [5, 7] and
         // store [7, 9] fail at 9; snapshot [5, 7] and store [5] fail on the leftover 7; store [7,
         // 5] passes, because order is ignored. Only serial numbers are compared.
         ArrayList serials = (ArrayList) applicationSerials.clone();
         app.license2.License[] appLicenses = licenseStore.getAppStore().getLicenses();
         for (int i = 0; appLicenses != null && i < appLicenses.length; ++i) {
            app.license2.License l = appLicenses[i];
            java.math.BigInteger serial = l.getSerialNumber();
            // With a raw ArrayList and a BigInteger argument, remove(Object) is chosen. It deletes
            // the first element equal by value, not an element at an index.
            if (!serials.contains(serial))
               return false;
            else
               serials.remove(serial);
         }
         if (!serials.isEmpty())
            return false;
      }
      {
         ArrayList serials = (ArrayList) personalSerials.clone();
         app.license2.License[] homeLicenses = licenseStore.getHomeStore().getLicenses();
         for (int i = 0; homeLicenses != null && i < homeLicenses.length; ++i) {
            app.license2.License l = homeLicenses[i];
            java.math.BigInteger serial = l.getSerialNumber();
            if (!serials.contains(serial))
               return false;
            else
               serials.remove(serial);
         }
         if (!serials.isEmpty())
            return false;
      }
      return true;
   }

   /**
    * Builds fresh personal and application category nodes from the stores. Because the old nodes
    * are replaced, their expansion state must be read before they are removed and applied again
    * after reload. force expands both categories regardless of their earlier state.
    */
   public synchronized void refreshTree(boolean force) {
      app.license.treetable.model.CategoryNode personalNode = TreeNodeFactory.createCategoryNode(packIcon16, licenseIcon16, personalLabel, licenseStore.getHomeStore().getLicenses());
      app.license.treetable.model.CategoryNode applicationNode = TreeNodeFactory.createCategoryNode(packIcon16, licenseIcon16, applicationLabel, licenseStore.getAppStore().getLicenses());
      boolean expandPersonal = false;
      // The child count checks guard the first call, when the root has no categories yet.
      if (rootNode.getChildCount() > 0)
         expandPersonal = licenseTree.getTree().isExpanded(new javax.swing.tree.TreePath(new Object[]{rootNode, rootNode.getChildAt(0)}));
      boolean expandApplication = false;
      if (rootNode.getChildCount() > 1)
         expandApplication = licenseTree.getTree().isExpanded(new javax.swing.tree.TreePath(new Object[]{rootNode, rootNode.getChildAt(1)}));
      rootNode.removeAllChildren();
      rootNode.add(personalNode);
      rootNode.add(applicationNode);
      treeModel.reload();
      // After reload the rows are root 0, personal 1 and application 2. Row 2 is expanded first
      // because expanding row 1 first would insert its licenses: with three personal licenses, the
      // application node would move to row 5 and row 2 would be a license.
      if (expandApplication || force)
         licenseTree.getTree().expandRow(2);
      if (expandPersonal || force)
         licenseTree.getTree().expandRow(1);
      UiUtils.fitColumns(licenseTree);

      int dl = splitPane.getDividerLocation();
      // The divider moves to the tree's preferred width only when it is more than 10 pixels from
      // both edges, so a side collapsed with the one-touch arrows stays collapsed. Example: with
      // width 800, divider size 10 and location 300, 490 pixels remain on the right and the
      // divider is reset; location 5 is left alone.
      if (dl > 10 && (splitPane.getWidth() - dl) - splitPane.getDividerSize() > 10)
         splitPane.setDividerLocation(treeScroll.getPreferredSize().width);
   }

   /**
    * The detail panel shows a license only when exactly one row is selected and that row's node,
    * once unwrapped from its TreeItem, holds a License. In every other case the panel is cleared
    * with two nulls.
    */
   private void updateSelection() {
      javax.swing.tree.TreePath[] sels = licenseTree.getTree().getSelectionPaths();
      if (sels != null && sels.length == 1) {
         Object last = sels[0].getLastPathComponent();
         if (last instanceof javax.swing.tree.DefaultMutableTreeNode)
            last = ((javax.swing.tree.DefaultMutableTreeNode) last).getUserObject();
         if (last instanceof TreeItem)
            last = ((TreeItem) last).getUserObject();
         if (last instanceof app.license2.License) {
            app.license2.License[] apps = licenseStore.getAppStore().getLicenses();
            app.license2.License[] homes = licenseStore.getHomeStore().getLicenses();
            app.license2.License[] licenses = null;
            if (apps == null)
               licenses = homes;
            else if (homes == null)
               licenses = apps;
            else {
               // Home licenses are copied first, then application licenses, into one array that is
               // passed along with the selection. For example, 2 home and 3 application licenses
               // fill indexes 0-1 and 2-4.
               licenses = new app.license2.License[apps.length + homes.length];
               System.arraycopy(homes, 0, licenses, 0, homes.length);
               System.arraycopy(apps, 0, licenses, homes.length, apps.length);
            }
            // the selected license itself is blanked out of the list of the others
            for (int l = 0; licenses != null && l < licenses.length; ++l)
               if (licenses[l] == last)
                  licenses[l] = null;
            detailPanel.showLicense((app.license2.License) last, licenses);
         } else
            detailPanel.showLicense(null, null);
      } else
         detailPanel.showLicense(null, null);
      // revalidate makes the scroll pane lay out the panel's new content.
      detailPanel.revalidate();
      // Delete is enabled when at least one selected row holds a License, even if other selected
      // rows are categories. The loop stops at the first such row.
      boolean anyLicense = false;
      for (int i = 0; sels != null && i < sels.length; ++i) {
         Object selected = sels[i].getLastPathComponent();
         if (selected instanceof app.license.treetable.model.CategoryNode)
            selected = ((app.license.treetable.model.CategoryNode) selected).getUserObject();
         if (selected instanceof TreeItem) {
            selected = ((TreeItem) selected).getUserObject();
            if (selected instanceof app.license2.License) {
               anyLicense = true;
               break;
            }
         }
      }
      actions.deleteAction.setEnabled(anyLicense);
   }
}
