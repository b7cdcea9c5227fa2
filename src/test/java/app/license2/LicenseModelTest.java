package app.license2;

import static app.license2.TestLicenses.license;
import static app.license2.TestLicenses.purpose;
import static app.license2.TestLicenses.sign;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class LicenseModelTest {

    private static final long DAY = 86400000L;
    private static KeyPair keys;
    private static KeyPair otherKeys;

    @BeforeClass
    public static void makeKeys() throws Exception {
        keys = TestLicenses.keyPair();
        otherKeys = TestLicenses.keyPair();
    }

    private static Date days(long n) {
        return new Date(System.currentTimeMillis() + n * DAY);
    }

    private static License signed(long serial, Certificate... purposes) throws Exception {
        License lic = license(serial, "Product", purposes);
        for (Certificate purpose : purposes) {
            if (purpose != null) {
                sign(lic, purpose, keys.getPrivate());
            }
        }
        return lic;
    }

    @Test
    public void licenseRoundTripsThroughSignalCodec() throws Exception {
        Properties props = new Properties();
        props.setProperty("seats", "5");
        LicenseDetails[] features = {new LicenseDetails("Other", "Owner", new byte[] {1, 2, 3}, props), null,
                new LicenseDetails("Third", null, null, null)};
        DateRange validity = new DateRange(days(30), days(-1), 7 * DAY);
        Certificate full = purpose("2", "full", validity, features);
        Certificate bare = purpose("3", "bare", new DateRange(DAY), null);
        License lic = signed(42, full, null, bare);

        License back = SignalCodec.readSignal(SignalCodec.signalToBytes(lic));
        assertEquals("Product", back.getProductName());
        assertEquals(BigInteger.valueOf(42), back.getSerialNumber());
        assertEquals(lic.getProperties(), back.getProperties());
        assertEquals(3, back.getSignatures().length);
        assertNull(back.getSignatures()[1]);
        Certificate c = back.getSignatures()[0];
        assertEquals("2", c.getType());
        assertEquals("full", c.getName());
        assertEquals("label", c.getLabel());
        assertArrayEquals(full.getData(), c.getData());
        assertArrayEquals(full.getChains()[0], c.getChains()[0]);
        assertEquals(validity.getStartDate(), c.getValidity().getStartDate());
        assertEquals(validity.getEndDate(), c.getValidity().getEndDate());
        assertEquals(validity.getDuration(), c.getValidity().getDuration());
        LicenseDetails[] f = c.getFeatures();
        assertEquals(3, f.length);
        assertEquals("Owner", f[0].getOwner());
        assertArrayEquals(new byte[] {1, 2, 3}, f[0].getSignature());
        assertEquals(props, f[0].getProperties());
        assertNull(f[1]);
        assertEquals("Third", f[2].getProduct());
        assertNull(f[2].getOwner());
        assertNull(back.getSignatures()[2].getFeatures());
        assertEquals(Long.valueOf(DAY), back.getSignatures()[2].getValidity().getDuration());
        assertNull(back.getSignatures()[2].getValidity().getStartDate());
        // The decoded license still verifies: every signed field came back byte for byte.
        LicenseVerifier.verify(c, back.toBytes(), keys.getPublic());
        LicenseVerifier.verify(back.getSignatures()[2], back.toBytes(), keys.getPublic());

        int length = LicenseSerializer.lengthOf(features);
        byte[] sink = new byte[length + 3];
        assertEquals(length + 2, LicenseSerializer.encodeArrayInto(features, 2, sink));
        LicenseDetails[] decoded = LicenseSerializer.decodeArrayAt(sink, 2);
        assertEquals(length, LicenseSerializer.lengthOf(decoded));
        assertNull(decoded[1]);
        assertNull(LicenseSerializer.decodeArrayAt(LicenseSerializer.encodeArray(null), 0));
    }

    @Test
    public void verifierAcceptsOnlyTheSignedLicenseAndKey() throws Exception {
        LicenseDetails[] requirements = {new LicenseDetails("Base", null, null, null)};
        Certificate p = purpose("2", "p", null, requirements);
        License lic = signed(7, p);
        LicenseVerifier.verify(p, lic.toBytes(), keys.getPublic());
        // The purpose keeps the array it was given: a changed requirement breaks the signature.
        requirements[0] = new LicenseDetails("Other", null, null, null);
        expectRefused(p, lic.toBytes(), keys);
        requirements[0] = new LicenseDetails("Base", null, null, null);

        expectRefused(p, lic.toBytes(), otherKeys);
        expectRefused(purpose("2", "unsigned", null, null), lic.toBytes(), keys);
        lic.getProperties().setProperty("owner", "Someone Else");
        expectRefused(p, lic.toBytes(), keys);
    }

    private static void expectRefused(Certificate p, byte[] data, KeyPair pair) {
        try {
            LicenseVerifier.verify(p, data, pair.getPublic());
            fail("verified");
        } catch (LicenseException2 expected) {
        }
    }

    @Test
    public void filterKeepsVerifiedPurposesOfTheTypeInTheirPeriod() throws Exception {
        License plain = signed(1, null, purpose("T", "a", null, null));
        License otherType = signed(2, purpose("U", "b", null, null));
        Certificate foreign = purpose("T", "c", null, null);
        License otherKey = license(3, "Product", foreign);
        sign(otherKey, foreign, otherKeys.getPrivate());
        License expired = signed(4, purpose("T", "d", new DateRange(days(-1)), null));
        License notYet = signed(5, purpose("T", "e", new DateRange(days(9), days(1)), null));
        License ownDate = signed(6, purpose("U", "f", null, null), purpose("T", "f", new DateRange(DAY), null));
        License typeDate = signed(7, purpose("T", "g", new DateRange(DAY), null));
        License oldOwnDate = signed(8, purpose("T", "h", new DateRange(DAY), null));
        License[] all = {plain, otherType, null, otherKey, expired, notYet, ownDate, typeDate, oldOwnDate};

        Map dates = new HashMap();
        Date now = new Date();
        dates.put("6/1", new Date(now.getTime() - 1000));
        dates.put("8/0", days(-2));
        dates.put("T", days(-2));
        assertArrayEquals(new License[] {plain, ownDate}, LicenseFilter.filterByFeature(all, keys.getPublic(), now, dates, "T"));
        dates.put("T", new Date(now.getTime() - 1000));
        assertArrayEquals(new License[] {plain, ownDate, typeDate},
                LicenseFilter.filterByFeature(all, keys.getPublic(), now, dates, "T"));
        assertArrayEquals(new License[] {plain}, LicenseFilter.filterByFeature(all, keys.getPublic(), now, null, "T"));
        assertEquals(0, LicenseFilter.filterByFeature(null, keys.getPublic(), now, dates, "T").length);
    }

    @Test
    public void validityCheckerRules() throws Exception {
        Date now = new Date();
        Date later = new Date(now.getTime() + 1000);
        Date earlier = new Date(now.getTime() - 1000);
        expectInvalid(new DateRange(later, later), now, null, "Not yet valid");
        expectInvalid(new DateRange(earlier), now, null, "Expired");
        expectInvalid(new DateRange(1000), now, null, "Not yet activated");
        expectInvalid(new DateRange(1000), now, later, "Activation in the future.");
        expectInvalid(new DateRange(999), now, earlier, "Expired period");
        // Each bound holds on its own instant.
        ValidityChecker.checkValidity(new DateRange(now, now, 1000), now, earlier);
        ValidityChecker.checkValidity(new DateRange(later, earlier), now);
    }

    private static void expectInvalid(DateRange range, Date date, Date zero, String message) {
        try {
            ValidityChecker.checkValidity(range, date, zero);
            fail("valid: " + message);
        } catch (LicenseException expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    @Test
    public void registryKeepsTheFirstDateAndStoresIt() throws Exception {
        String name = "test-" + System.nanoTime();
        Date first = new Date(123456789L);
        LicenseDateRegistry registry = LicenseDateRegistry.getInstance();
        registry.setDate(name, first);
        registry.setDate(name, new Date());
        assertEquals(first, registry.getDate(name));
        assertEquals(first, registry.getAllDates().get(name));

        Properties stored = new Properties();
        File file = new File(System.getProperty("user.home"), ".efficient_soft/.license_dates.properties");
        try (InputStream in = new FileInputStream(file)) {
            stored.load(in);
        }
        assertEquals("123456789", stored.getProperty(name));
    }

    @Test
    public void checkersRefuseWithoutProductKeys() throws Exception {
        Certificate p = purpose("1.0", "p", null, new LicenseDetails[] {new LicenseDetails("Product", null, null, null)});
        License lic = signed(9, p);
        Date now = new Date();
        assertFalse(LicenseChecker.isValid(new LicenseDetails("Product", null, null, null), new License[] {lic}, new HashMap(), now));
        try {
            LicenseChecker2.checkPurpose(p, lic, now);
            fail("purpose accepted");
        } catch (LicenseException2 expected) {
        }
        try {
            LicenseChecker2.checkLicense(p, lic, now, new License[] {lic});
            fail("license accepted");
        } catch (LicenseException2 expected) {
        }
        try {
            LicenseChecker2.checkPurpose(purpose("1.0", "p", null, null), lic, now);
            fail("foreign purpose accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
