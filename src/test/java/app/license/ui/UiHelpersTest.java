package app.license.ui;

import static app.license.ui.LicenseManagerFrameTest.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Window state, column fitting, the language selection and the serial number format. */
public class UiHelpersTest {

    private static final File HOME = new File(System.getProperty("user.home"));
    private static final File STATE = new File(HOME, ".efficient_soft/interface_state.properties");
    private static final File LANGUAGE = new File(HOME, ".northwind_labs/language_selection.properties");

    @BeforeClass
    public static void onlyUnderTarget() {
        assertTrue(HOME.getPath(), HOME.getPath().replace('\\', '/').endsWith("target/home"));
    }

    @Before
    public void removeFiles() throws IOException {
        Files.deleteIfExists(STATE.toPath());
        Files.deleteIfExists(LANGUAGE.toPath());
    }

    @Test
    public void saveStateThenRestoreStateBringsBackEachWindowsBounds() throws Exception {
        Rectangle[] restored = onEdt(() -> {
            JFrame main = new JFrame();
            main.setBounds(12, 34, 321, 234);
            UiUtils.saveState(main, "main");
            JFrame other = new JFrame();
            other.setBounds(1, 2, 100, 90);
            UiUtils.saveState(other, "other");
            main.setBounds(0, 0, 50, 50);
            UiUtils.restoreState(main, "main");
            JFrame fresh = new JFrame();
            fresh.setBounds(5, 5, 60, 60);
            UiUtils.restoreState(fresh, "other");
            return new Rectangle[] {main.getBounds(), fresh.getBounds()};
        });
        assertTrue(STATE.isFile());
        assertEquals(new Rectangle(12, 34, 321, 234), restored[0]);
        assertEquals(new Rectangle(1, 2, 100, 90), restored[1]);
    }

    @Test
    public void restoreStateLeavesTheWindowAloneWithoutAllFourValues() throws Exception {
        STATE.getParentFile().mkdirs();
        Files.write(STATE.toPath(), "interface.part.w=300\ninterface.part.h=200\ninterface.part.x=7\n".getBytes());
        Rectangle bounds = onEdt(() -> {
            JFrame frame = new JFrame();
            frame.setBounds(5, 6, 70, 80);
            UiUtils.restoreState(frame, "part");
            UiUtils.restoreState(frame, "unknown");
            return frame.getBounds();
        });
        assertEquals(new Rectangle(5, 6, 70, 80), bounds);
    }

    @Test
    public void fitColumnsSizesEachColumnToItsWidestCell() throws Exception {
        onEdt(() -> {
            JTable table = new JTable(new Object[][] {{"a", "short"}, {"a wider cell", "b"}, {"c", "the widest cell of all"}},
                    new Object[] {"One", "Two"});
            UiUtils.fitColumns(table);
            int total = 0;
            for (int c = 0; c < 2; c++) {
                int widest = 0;
                for (int r = 0; r < 3; r++) {
                    widest = Math.max(widest, table.prepareRenderer(table.getCellRenderer(r, c), r, c).getPreferredSize().width);
                }
                assertEquals(widest, table.getColumnModel().getColumn(c).getPreferredWidth());
                assertEquals(widest, table.getColumnModel().getColumn(c).getWidth());
                total += widest;
            }
            assertTrue(table.getColumnModel().getColumn(1).getWidth() > table.getColumnModel().getColumn(0).getWidth());
            assertEquals(total, table.getPreferredSize().width);
            assertEquals(3 * (table.getRowHeight() + table.getRowMargin()), table.getPreferredSize().height);
            return null;
        });
    }

    @Test
    public void languageSelectorUsesTheDefaultLocaleUntilASelectionFileExists() throws Exception {
        assertEquals(Locale.getDefault(), LanguageSelector.getInstance().getLocale());
        LANGUAGE.getParentFile().mkdirs();
        Files.write(LANGUAGE.toPath(), "locale.selected.language=eo\nlocale.selected.country=SM\n".getBytes());
        assertEquals(new Locale("eo", "SM", ""), LanguageSelector.getInstance().getLocale());
    }

    @Test
    public void licenseKeyFormatterWritesHexInGroupsOfFour() {
        assertEquals("", LicenseKeyFormatter.format(null));
        assertEquals("0000", LicenseKeyFormatter.format(BigInteger.ZERO));
        assertEquals("0001-2345", LicenseKeyFormatter.format(BigInteger.valueOf(0x12345)));
        assertEquals("FFFF", LicenseKeyFormatter.format(BigInteger.valueOf(0xFFFF)));
        assertEquals("ABCD-EF01", LicenseKeyFormatter.format(BigInteger.valueOf(0xABCDEF01L)));
    }
}
