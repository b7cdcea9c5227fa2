package app.license2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * The dates from which validity periods count: purposes ("serial/index") and the Launcher's
 * autostart types. Kept across runs as milliseconds in a Properties file beside the license
 * stores. A name that has a date keeps it, so a period is never restarted.
 */
public final class LicenseDateRegistry {

    private static LicenseDateRegistry instance = null;

    private final File file = new File(new File(System.getProperty("user.home"), ".efficient_soft"), ".license_dates.properties");
    private final Properties dates = new Properties();

    private LicenseDateRegistry() {
        // A missing or unreadable file leaves the registry empty.
        try (InputStream in = new FileInputStream(file)) {
            dates.load(in);
        } catch (IOException ignore) {
        }
    }

    public static synchronized LicenseDateRegistry getInstance() {
        if (instance == null) {
            instance = new LicenseDateRegistry();
        }
        return instance;
    }

    /**
     * Records the date under the name unless the name has one already, and writes the file.
     */
    public synchronized void setDate(String name, Date date) {
        if (name == null || date == null || dates.getProperty(name) != null) {
            return;
        }
        dates.setProperty(name, Long.toString(date.getTime()));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            dates.store(out, null);
        } catch (IOException ignore) {
        }
    }

    public synchronized Date getDate(String name) {
        return (Date) getAllDates().get(name);
    }

    /**
     * A copy: names to Dates. Entries that are not numbers are left out.
     */
    public synchronized Map getAllDates() {
        Map all = new HashMap();
        for (Iterator i = dates.keySet().iterator(); i.hasNext();) {
            String name = (String) i.next();
            try {
                all.put(name, new Date(Long.parseLong(dates.getProperty(name))));
            } catch (NumberFormatException ignore) {
            }
        }
        return all;
    }
}
