package app.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import app.license.codec.XorOutputStream;
import app.license2.License;
import app.license2.SignalCodec;
import app.license2.TestLicenses;

public class LicenseStoreTest {

    private static File fresh(String name) {
        File dir = new File("target/store-test");
        dir.mkdirs();
        File file = new File(dir, name);
        file.delete();
        return file;
    }

    private static License lic(long serial) {
        return TestLicenses.license(serial, "Product " + serial, TestLicenses.purpose("2", "p" + serial, null, null));
    }

    private static long[] serials(License[] licenses) {
        long[] serials = new long[licenses.length];
        for (int i = 0; i < licenses.length; i++) {
            serials[i] = licenses[i].getSerialNumber().longValue();
        }
        return serials;
    }

    @Test
    public void repositorySavesLoadsAndEdits() throws Exception {
        File file = fresh("store.dat");
        LicenseRepository repo = new LicenseRepository(file);
        repo.add(lic(1));
        repo.add(lic(2));
        repo.add(lic(3));
        repo.add(TestLicenses.license(2, "Duplicate"));
        assertTrue(repo.contains(lic(2)));
        assertFalse(repo.contains(lic(9)));
        repo.save();

        LicenseRepository loaded = new LicenseRepository(file);
        loaded.load();
        License[] back = loaded.getLicenses();
        assertArrayEquals(new long[] {1, 2, 3}, serials(back));
        assertEquals("Product 2", back[1].getProductName());
        assertEquals("p2", back[1].getSignatures()[0].getName());

        loaded.removeById(BigInteger.valueOf(2));
        assertArrayEquals(new long[] {1, 3}, serials(loaded.getLicenses()));
        loaded.add(lic(4));
        loaded.removeAt(1);
        loaded.removeAt(5);
        assertArrayEquals(new long[] {1, 4}, serials(loaded.getLicenses()));
        loaded.removeAt(0);
        loaded.removeAt(0);
        loaded.save();
        assertFalse(file.exists());
        LicenseRepository empty = new LicenseRepository(file);
        empty.load();
        assertEquals(0, empty.getLicenses().length);
    }

    @Test
    public void repositoryRefusesABadCount() throws Exception {
        File file = fresh("bad-count.dat");
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new XorOutputStream(new FileOutputStream(file))))) {
            out.writeInt(-1);
        }
        LicenseRepository repo = new LicenseRepository(file);
        try {
            repo.load();
            fail("loaded a negative count");
        } catch (IOException expected) {
        }
        assertEquals(0, repo.getLicenses().length);
    }

    @Test
    public void licenseFileReadsElxAndKeepsErrors() throws Exception {
        File elx = fresh("two.elx");
        TestLicenses.writeElx(elx, lic(5), lic(6));
        LicenseFile file = new LicenseFile(elx);
        assertArrayEquals(new long[] {5, 6}, serials(file.getEntries()));
        assertNull(file.getError());

        LicenseFile missing = new LicenseFile(fresh("missing.elx"));
        assertEquals(0, missing.getEntries().length);
        assertTrue(missing.getError() instanceof FileNotFoundException);

        File text = fresh("text.elx");
        try (OutputStream out = new FileOutputStream(text)) {
            out.write("just some text\nand no license entry\n".getBytes());
        }
        LicenseFile none = new LicenseFile(text);
        assertEquals(0, none.getEntries().length);
        assertNull(none.getError());
    }

    @Test
    public void readerFindsLicensesBehindTheMarker() throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write("junk before the marker \0\r\n".getBytes());
        data.write(LicenseReader.getMarker());
        OutputStream gzip = new GZIPOutputStream(new XorOutputStream(data));
        for (long serial = 7; serial <= 9; serial++) {
            gzip.write(SignalCodec.signalToBytes(lic(serial)));
        }
        gzip.close();
        License[] read = LicenseReader.readLicenses(new ByteArrayInputStream(data.toByteArray()));
        assertArrayEquals(new long[] {7, 8, 9}, serials(read));
        assertEquals("p8", read[1].getSignatures()[0].getName());

        assertEquals(0, LicenseReader.readLicenses(new ByteArrayInputStream("no marker here".getBytes())).length);
    }
}
