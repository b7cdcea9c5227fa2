package app.license2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import app.license.LicenseReader2;
import app.license.codec.Base64OutputStream;
import app.license.codec.XorOutputStream;

/**
 * Test helper: licenses, purposes and key pairs made in the tests, and .elx files written as
 * LicenseReader2 reads them.
 */
public final class TestLicenses {

    private TestLicenses() {}

    public static KeyPair keyPair() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        return gen.generateKeyPair();
    }

    public static Certificate purpose(String type, String name, DateRange validity, LicenseDetails[] requirements) {
        return new Certificate(type, name, BinaryCodec.encodeChars(name), validity, requirements, "label") {
            protected void finishDecode() {
            }
        };
    }

    public static License license(long serial, String product, Certificate... purposes) {
        Properties properties = new Properties();
        properties.setProperty("owner", "Test User");
        return new License(product, properties, BigInteger.valueOf(serial), purposes);
    }

    /** Signs the purpose over the license, as LicenseVerifier checks it. */
    public static void sign(License license, Certificate purpose, PrivateKey key) throws Exception {
        Signature sig = Signature.getInstance("MD5withRSA");
        sig.initSign(key);
        LicenseVerifier.updateSignature(sig, purpose, license.toBytes());
        purpose.setChains(new byte[][] {sig.sign()});
    }

    public static void writeElx(File file, License... licenses) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < licenses.length; i++) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                OutputStream gzip = new GZIPOutputStream(new XorOutputStream(new Base64OutputStream(text)));
                gzip.write(SignalCodec.signalToBytes(licenses[i]));
                gzip.close();
                out.write((LicenseReader2.beginMarker + "\n").getBytes());
                out.write(text.toByteArray());
                out.write((LicenseReader2.endMarker + "\n").getBytes());
            }
        }
    }
}
