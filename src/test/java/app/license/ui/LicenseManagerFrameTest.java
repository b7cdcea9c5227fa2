package app.license.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.license.LicenseRepository;
import app.license.treetable.LicenseTreeTable;
import app.license2.Certificate;
import app.license2.DateRange;
import app.license2.License;
import app.license2.LicenseDateRegistry;
import app.license2.LicenseDetails;
import app.license2.TestLicenses;

/** The License Manager, driven through its frame, actions and dialogs. */
public class LicenseManagerFrameTest {

    private static final long DAY = 24L * 3600L * 1000L;
    private static final File HOME_FILE = new File(System.getProperty("user.home"), ".efficient_soft/.licenses.dat");
    private static final File APP_FILE = new File(System.getProperty("application.home", "?"), ".licenses.dat");
    /** The date registry keeps its dates across runs, so activation tests take fresh serials. */
    private static final AtomicLong SERIALS = new AtomicLong(System.currentTimeMillis() << 8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<Window> opened = new ArrayList<Window>();

    @BeforeClass
    public static void onlyUnderTarget() {
        // The stores must be the ones surefire points into target/, never a real home.
        assertTrue(HOME_FILE.getPath(), HOME_FILE.getPath().replace('\\', '/').contains("target/home/"));
        assertTrue(APP_FILE.getPath(), APP_FILE.getPath().replace('\\', '/').contains("target/apphome/"));
    }

    @Before
    public void resetStores() throws IOException {
        delete(HOME_FILE);
        delete(APP_FILE);
        HOME_FILE.getParentFile().mkdirs();
        APP_FILE.getParentFile().mkdirs();
    }

    @After
    public void closeWindows() throws Exception {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog) {
                onEdt(() -> { w.dispose(); return null; });
            }
        }
        for (Window w : opened) {
            onEdt(() -> { w.dispose(); return null; });
        }
        flush();
    }

    // ---- Open ----

    @Test
    public void openShowsBothStoresMenusAndTitle() throws Exception {
        store(HOME_FILE, TestLicenses.license(0x12345, "Alpha Suite", edit(null)));
        store(APP_FILE, TestLicenses.license(0xBEE, "Beta Tools", edit(null)));
        LicenseManagerFrame f = showWindow(e -> { });

        assertTrue(f.getTitle(), f.getTitle().endsWith("BROKEN PRODUCT"));
        assertEquals(Arrays.asList("Installed licenses", "Personal licenses", "Alpha Suite 0001-2345",
                "Application licenses", "Beta Tools 0BEE"), rows(f));
        JMenuBar bar = f.getJMenuBar();
        List<String> menus = new ArrayList<String>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            menus.add(menu.getText());
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null) {
                    assertNotNull(menu.getItem(j).getText(), menu.getItem(j).getIcon());
                }
            }
        }
        assertEquals(Arrays.asList("File", "Edit", "Help"), menus);
        List<AbstractButton> tools = find(find(f, JToolBar.class).get(0), AbstractButton.class);
        assertEquals(6, tools.size());
        for (AbstractButton b : tools) {
            assertNotNull(b.getIcon());
        }
    }

    // ---- Import ----

    @Test
    public void importReportsEachFileAndAddsToTheChosenStore() throws Exception {
        License one = TestLicenses.license(0x1001, "Import One", edit(null));
        License two = TestLicenses.license(0x1002, "Import Two", edit(null));
        File dir = tmp.getRoot();
        File both = new File(dir, "both.elx");
        File again = new File(dir, "again.elx");
        File empty = new File(dir, "empty.elx");
        File text = new File(dir, "notes.txt");
        TestLicenses.writeElx(both, one, two);
        TestLicenses.writeElx(again, two);
        Files.write(empty.toPath(), "no license here\n".getBytes());
        Files.write(text.toPath(), "x".getBytes());
        LicenseManagerFrame f = frame();
        JFileChooser chooser = f.getFileChooser();
        assertTrue(chooser.getFileFilter().accept(both));
        assertFalse(chooser.getFileFilter().accept(text));

        JDialog report = importFiles(f, both, again, new File(dir, "missing.elx"), empty);
        List<String> messages = listItems(report);
        assertEquals(messages.toString(), 4, messages.size());
        assertTrue(messages.get(0), messages.get(0).endsWith(": 2 new licenses."));
        assertTrue(messages.get(1), messages.get(1).endsWith(": no new licenses, 1 duplicate license."));
        assertTrue(messages.get(2), messages.get(2).endsWith(": File does not exist."));
        assertTrue(messages.get(3), messages.get(3).endsWith("Contains no licenses."));
        onEdt(() -> { button(report, JRadioButton.class, "Import as application licenses.").doClick(); return null; });
        click(report, "Import");

        assertEquals(2, f.getLicenseStore().getAppStore().getLicenses().length);
        assertEquals(0, f.getLicenseStore().getHomeStore().getLicenses().length);
        assertEquals(Arrays.asList("Installed licenses", "Personal licenses", "Application licenses",
                "Import One 1001", "Import Two 1002"), rows(f));
    }

    @Test
    public void importCancelAddsNothingAndPersonalIsTheDefaultStore() throws Exception {
        File file = tmp.newFile("one.elx");
        TestLicenses.writeElx(file, TestLicenses.license(0x2001, "Personal One", edit(null)));
        LicenseManagerFrame f = frame();

        click(importFiles(f, file), "Cancel");
        assertEquals(0, f.getLicenseStore().getHomeStore().getLicenses().length);
        assertEquals(0, f.getLicenseStore().getAppStore().getLicenses().length);

        click(importFiles(f, file), "Import");
        assertEquals(0, f.getLicenseStore().getAppStore().getLicenses().length);
        assertEquals(Arrays.asList("Installed licenses", "Personal licenses", "Personal One 2001",
                "Application licenses"), rows(f));
    }

    // ---- Details ----

    @Test
    public void selectingALicenseShowsItsDetails() throws Exception {
        LicenseDetails base = new LicenseDetails("Base Suite", "Test User", null, null);
        Certificate print = TestLicenses.purpose("1.0", "Print documents", null, null);
        store(HOME_FILE, TestLicenses.license(0x12345, "Alpha Suite", edit(base), print));
        LicenseManagerFrame f = frame();
        select(f, 2);

        LicenseSummaryPanel summary = find(f, LicenseSummaryPanel.class).get(0);
        assertTrue(summary.isVisible());
        List<String> texts = new ArrayList<String>();
        for (JLabel l : find(summary, JLabel.class)) {
            if (l.isVisible()) {
                texts.add(l.getText());
            }
        }
        for (String s : new String[] {"Alpha Suite", "0001-2345", "owner:", "Test User", "Edit documents",
                "Print documents", "Validity period:"}) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        assertEquals(2, texts.stream().filter("This purpose is for a different application."::equals).count());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(" Not activated.")));
        JLabel requirement = find(find(summary, RequirementsPanel.class).get(0), JLabel.class).get(0);
        assertEquals("Base Suite", requirement.getText());
        assertEquals(Color.red.darker(), requirement.getForeground());
    }

    @Test
    public void detailsAreClearedUnlessExactlyOneLicenseIsSelected() throws Exception {
        store(HOME_FILE, TestLicenses.license(0x3001, "First", edit(null)), TestLicenses.license(0x3002, "Second", edit(null)));
        LicenseManagerFrame f = frame();
        LicenseSummaryPanel summary = find(f, LicenseSummaryPanel.class).get(0);
        select(f, 2);
        assertTrue(summary.isVisible());
        select(f, 2, 3);
        assertFalse(summary.isVisible());
        select(f, 1);
        assertFalse(summary.isVisible());
        assertTrue(labelTexts(f).contains("Select a license to view it's details."));
    }

    // ---- Activate ----

    @Test
    public void activateStartsThePeriodAndSurvivesARestart() throws Exception {
        long serial = SERIALS.incrementAndGet();
        store(HOME_FILE, TestLicenses.license(serial, "Timed Suite", edit(null)));
        LicenseManagerFrame f = frame();
        select(f, 2);
        assertTrue(labelTexts(f).toString(), labelTexts(f).contains("30 days:  Not activated."));

        long before = System.currentTimeMillis();
        activate(f, "Continue");
        Date date = LicenseDateRegistry.getInstance().getDate(serial + "/0");
        assertNotNull(date);
        assertTrue(date.getTime() >= before && date.getTime() <= System.currentTimeMillis());
        // Not the exact count here: activated and shown in the same millisecond it reads 31 days.
        assertTrue(labelTexts(f).toString(), labelTexts(f).stream().anyMatch(t -> t.endsWith(" days left.")));
        assertNull(activateButton(f));

        LicenseManagerFrame again = frame();
        select(again, 2);
        assertTrue(labelTexts(again).toString(), labelTexts(again).contains("30 days: 30 days left."));
        assertNull(activateButton(again));
    }

    @Test
    public void cancelledActivationWarningLeavesThePurposeInactive() throws Exception {
        long serial = SERIALS.incrementAndGet();
        store(HOME_FILE, TestLicenses.license(serial, "Timed Suite", edit(null)));
        LicenseManagerFrame f = frame();
        select(f, 2);
        activate(f, "Cancel");
        assertNull(LicenseDateRegistry.getInstance().getDate(serial + "/0"));
        assertTrue(labelTexts(f).contains("30 days:  Not activated."));
        assertNotNull(activateButton(f));
    }

    // ---- Delete ----

    @Test
    public void deleteRemovesTheSelectedLicensesAndIsEnabledOnlyForLicenseRows() throws Exception {
        store(HOME_FILE, TestLicenses.license(0x5001, "Keep", edit(null)), TestLicenses.license(0x5002, "Drop Home", edit(null)));
        store(APP_FILE, TestLicenses.license(0x5003, "Drop App", edit(null)));
        LicenseManagerFrame f = frame();
        Action delete = f.getActions().getDeleteAction();
        assertFalse(delete.isEnabled());
        select(f, 0, 1, 4);
        assertFalse(delete.isEnabled());
        select(f, 3, 5);
        assertTrue(delete.isEnabled());

        perform(delete);
        assertEquals(Arrays.asList("Installed licenses", "Personal licenses", "Keep 5001", "Application licenses"), rows(f));
        assertEquals(1, f.getLicenseStore().getHomeStore().getLicenses().length);
        assertEquals(0, f.getLicenseStore().getAppStore().getLicenses().length);
        assertFalse(delete.isEnabled());
    }

    // ---- Save ----

    @Test
    public void saveWritesBothStoresAndDeletesAnEmptyOne() throws Exception {
        store(APP_FILE, TestLicenses.license(0x6001, "Leaving", edit(null)));
        LicenseManagerFrame f = frame();
        f.getLicenseStore().getHomeStore().add(TestLicenses.license(0x6002, "Arriving", edit(null)));
        f.getLicenseStore().getAppStore().removeById(BigInteger.valueOf(0x6001));
        assertFalse(f.isSaved());

        perform(f.getActions().getSaveAction());
        assertEquals(Arrays.asList("Arriving"), products(HOME_FILE));
        assertFalse(APP_FILE.exists());
        assertTrue(f.isSaved());
    }

    @Test
    public void saveErrorShowsTheIoErrorDialogAndKeepsChangesUnsaved() throws Exception {
        assertTrue(APP_FILE.mkdirs());
        LicenseManagerFrame f = visibleFrame();
        f.getLicenseStore().getHomeStore().add(TestLicenses.license(0x6101, "Home", edit(null)));
        f.getLicenseStore().getAppStore().add(TestLicenses.license(0x6102, "App", edit(null)));

        SwingUtilities.invokeLater(() -> f.getActions().getSaveAction().actionPerformed(event()));
        JDialog error = dialog("IO Error.");
        assertTrue(labelTexts(error).contains("Could not save your application licenses."));
        click(error, "Close");
        assertEquals(Arrays.asList("Home"), products(HOME_FILE));
        assertFalse(f.isSaved());
    }

    // ---- Reload ----

    @Test
    public void reloadReadsBothStoresAgain() throws Exception {
        LicenseManagerFrame f = frame();
        store(APP_FILE, TestLicenses.license(0x7001, "Written Behind", edit(null)));
        perform(f.getActions().getReloadAction());
        assertEquals(Arrays.asList("Installed licenses", "Personal licenses", "Application licenses",
                "Written Behind 7001"), rows(f));
    }

    @Test
    public void unreadableStoreShowsItsDialogAndTheOtherStoreStillReloads() throws Exception {
        LicenseManagerFrame f = visibleFrame();
        try (FileOutputStream out = new FileOutputStream(HOME_FILE)) {
            out.write("this is not a license store".getBytes());
        }
        store(APP_FILE, TestLicenses.license(0x7101, "Still Read", edit(null)));

        SwingUtilities.invokeLater(() -> f.getActions().getReloadAction().actionPerformed(event()));
        JDialog error = dialog("IO Error.");
        assertTrue(labelTexts(error).contains("Could not read your personal licenses."));
        click(error, "Close");
        assertEquals(Arrays.asList("Installed licenses", "Personal licenses", "Application licenses",
                "Still Read 7101"), rows(f));
    }

    // ---- Quit ----

    @Test
    public void quitWithUnsavedChangesAsksToSave() throws Exception {
        LicenseManagerFrame f = visibleFrame();
        f.getLicenseStore().getHomeStore().add(TestLicenses.license(0x8001, "Unsaved", edit(null)));

        click(quitDialog(f), "Cancel");
        assertTrue(f.isDisplayable());
        click(quitDialog(f), "No");
        waitUntil(() -> !f.isDisplayable());
        assertFalse(HOME_FILE.exists());

        LicenseManagerFrame g = visibleFrame();
        g.getLicenseStore().getAppStore().add(TestLicenses.license(0x8002, "Saved On Quit", edit(null)));
        click(quitDialog(g), "Yes");
        waitUntil(() -> !g.isDisplayable());
        assertEquals(Arrays.asList("Saved On Quit"), products(APP_FILE));
    }

    @Test
    public void closingTheWindowOfShowWindowCallsTheListenerInsteadOfExiting() throws Exception {
        AtomicReference<ActionEvent> closed = new AtomicReference<ActionEvent>();
        LicenseManagerFrame f = showWindow(closed::set);
        onEdt(() -> { f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)); return null; });
        waitUntil(() -> closed.get() != null);
        assertEquals("windowClosed", closed.get().getActionCommand());
        assertFalse(f.isDisplayable());
    }

    // ---- Help and About ----

    @Test
    public void helpAndAboutShowTheirDialogs() throws Exception {
        LicenseManagerFrame f = frame();
        SwingUtilities.invokeLater(() -> f.getActions().getHelpAction().actionPerformed(event()));
        click(dialog("License manager help"), "Close");
        SwingUtilities.invokeLater(() -> f.getActions().getAboutAction().actionPerformed(event()));
        JDialog about = dialog("About License manager");
        assertTrue(labelTexts(about).contains("Version 2.0"));
        click(about, "Close");
    }

    // ---- helpers ----

    private static Certificate edit(LicenseDetails requirement) {
        return TestLicenses.purpose("1.0", "Edit documents", new DateRange(30L * DAY),
                requirement == null ? null : new LicenseDetails[] {requirement});
    }

    private static void store(File file, License... licenses) throws IOException {
        LicenseRepository repository = new LicenseRepository(file);
        for (License l : licenses) {
            repository.add(l);
        }
        repository.save();
    }

    private static List<String> products(File file) throws IOException {
        LicenseRepository repository = new LicenseRepository(file);
        repository.load();
        List<String> names = new ArrayList<String>();
        for (License l : repository.getLicenses()) {
            names.add(l.getProductName());
        }
        return names;
    }

    private static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        Files.deleteIfExists(file.toPath());
    }

    private LicenseManagerFrame frame() throws Exception {
        LicenseManagerFrame f = onEdt(() -> new LicenseManagerFrame("test"));
        opened.add(f);
        flush();
        return f;
    }

    private LicenseManagerFrame visibleFrame() throws Exception {
        LicenseManagerFrame f = frame();
        onEdt(() -> { f.setSize(600, 400); f.setVisible(true); return null; });
        flush();
        return f;
    }

    private LicenseManagerFrame showWindow(java.awt.event.ActionListener onClose) throws Exception {
        List<Window> before = Arrays.asList(Window.getWindows());
        onEdt(() -> { new LicenseManagerApp(new String[0]).showWindow(onClose); return null; });
        LicenseManagerFrame f = (LicenseManagerFrame) waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof LicenseManagerFrame && w.isShowing() && !before.contains(w)) {
                    return w;
                }
            }
            return null;
        });
        opened.add(f);
        flush();
        return f;
    }

    private static LicenseTreeTable table(LicenseManagerFrame f) {
        return find(f, LicenseTreeTable.class).get(0);
    }

    /** Each visible row as its description, followed by its serial number when it has one. */
    private static List<String> rows(LicenseManagerFrame f) throws Exception {
        flush();
        return onEdt(() -> {
            LicenseTreeTable t = table(f);
            List<String> rows = new ArrayList<String>();
            for (int r = 0; r < t.getRowCount(); r++) {
                Object serial = t.getValueAt(r, 1);
                rows.add(t.getValueAt(r, 0) + (serial == null ? "" : " " + serial));
            }
            return rows;
        });
    }

    private static void select(LicenseManagerFrame f, int... rows) throws Exception {
        flush();
        onEdt(() -> {
            LicenseTreeTable t = table(f);
            t.clearSelection();
            for (int r : rows) {
                t.addRowSelectionInterval(r, r);
            }
            return null;
        });
        flush();
    }

    private static void perform(Action action) throws Exception {
        onEdt(() -> { action.actionPerformed(event()); return null; });
        flush();
    }

    private static ActionEvent event() {
        return new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, "test");
    }

    /** Starts the import action, picks the files in its chooser and returns the report dialog. */
    private static JDialog importFiles(LicenseManagerFrame f, File... files) throws Exception {
        JFileChooser chooser = f.getFileChooser();
        SwingUtilities.invokeLater(() -> f.getActions().getImportAction().actionPerformed(event()));
        waitUntil(chooser::isShowing);
        onEdt(() -> {
            chooser.setCurrentDirectory(files[0].getParentFile());
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
            return null;
        });
        return dialog("Select import location");
    }

    private static JDialog quitDialog(LicenseManagerFrame f) throws Exception {
        SwingUtilities.invokeLater(() -> f.getActions().getQuitAction().actionPerformed(event()));
        JDialog d = dialog("Save License databases?");
        assertTrue(labelTexts(d).contains("Save before quitting?"));
        return d;
    }

    private static JButton activateButton(LicenseManagerFrame f) throws Exception {
        return onEdt(() -> {
            for (JButton b : find(f, JButton.class)) {
                if ("Activate".equals(b.getText()) && b.isVisible() && b.isEnabled()) {
                    return b;
                }
            }
            return null;
        });
    }

    private static void activate(LicenseManagerFrame f, String answer) throws Exception {
        JButton activate = activateButton(f);
        assertNotNull(activate);
        SwingUtilities.invokeLater(activate::doClick);
        click(dialog("Activation warning"), answer);
    }

    private static List<String> listItems(Container c) throws Exception {
        return onEdt(() -> {
            ListModel<?> model = find(c, JList.class).get(0).getModel();
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < model.getSize(); i++) {
                items.add(String.valueOf(model.getElementAt(i)));
            }
            return items;
        });
    }

    private static List<String> labelTexts(Container c) throws Exception {
        return onEdt(() -> {
            List<String> texts = new ArrayList<String>();
            for (JLabel l : find(c, JLabel.class)) {
                if (l.isVisible()) {
                    texts.add(l.getText());
                }
            }
            return texts;
        });
    }

    private static <T extends AbstractButton> T button(Container c, Class<T> type, String text) {
        for (T b : find(c, type)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Presses the dialog's button and waits until the dialog is gone and the EDT is idle. */
    private static void click(JDialog d, String text) throws Exception {
        onEdt(() -> { button(d, JButton.class, text).doClick(); return null; });
        waitUntil(() -> !d.isShowing());
        flush();
    }

    private static JDialog dialog(String title) throws Exception {
        return (JDialog) waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return w;
                }
            }
            return null;
        });
    }

    private static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        if (c instanceof JMenu) {
            found.addAll(find(((JMenu) c).getPopupMenu(), type));
        }
        return found;
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        waitFor(() -> condition.call() ? Boolean.TRUE : null);
    }

    private static Object waitFor(Callable<?> probe) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object found = onEdt(probe);
            if (found != null) {
                return found;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets deferred work run: selection updates and the tree table's row changes queue more work. */
    private static void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        } else if (failure.get() != null) {
            throw (Exception) failure.get();
        }
        return result.get();
    }
}
