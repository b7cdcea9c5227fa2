package app.license2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.ArrayList;

import app.license.LicenseReader;

/**
 * A product's public keys and built-in licenses, read once from the class-path resources that the
 * product ships beside this class: "product.keys" (keys one after another, as BinaryCodec writes
 * them) and "product.licenses" (a marker-format license file). Missing or unreadable, both are
 * empty.
 */
public final class KeyProvider {

    private static KeyProvider instance = null;

    private PublicKey[] keys = new PublicKey[0];
    private License[] licenses = new License[0];

    private KeyProvider() {
        try (InputStream keyStream = KeyProvider.class.getResourceAsStream("product.keys");
             InputStream licenseStream = KeyProvider.class.getResourceAsStream("product.licenses")) {
            if (keyStream == null || licenseStream == null) {
                return;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            keyStream.transferTo(buffer);
            byte[] data = buffer.toByteArray();
            ArrayList read = new ArrayList();
            int pos = 0;
            while (pos < data.length) {
                PublicKey key = BinaryCodec.readKey(data, pos);
                read.add(key);
                pos += BinaryCodec.sizeOfKey(key);
            }
            License[] builtIn = LicenseReader.readLicenses(licenseStream);
            keys = (PublicKey[]) read.toArray(new PublicKey[read.size()]);
            licenses = builtIn;
        } catch (Exception e) {
            keys = new PublicKey[0];
            licenses = new License[0];
        }
    }

    public static synchronized KeyProvider getInstance() {
        if (instance == null) {
            instance = new KeyProvider();
        }
        return instance;
    }

    public PublicKey[] getKeys() {
        return (PublicKey[]) keys.clone();
    }

    public License[] getLicenses() {
        return (License[]) licenses.clone();
    }
}
