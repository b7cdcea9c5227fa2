/*
 * Certificate subtype for type "1.0" that stores its name, encoded as characters, in the data
 * field. Loading the class registers a decoder for that type. The decoder builds an empty instance
 * and fills it from a copied byte slice, and finishDecode then turns the data back into the
 * identifier.
 */
package app.license2;

import java.io.IOException;

public class VersionOneLicense extends Certificate {

    public static final String VERSION = "1.0";

    private String identifier = null;

    static {
        // register parser
        Certificate.register(VERSION, new Certificate.Decoder() {

            public Certificate parseRange(byte[] data, int offset, int len) throws IOException {
                if (data == null) {
                    throw new NullPointerException("Data can not be null.");
                }
                Certificate result = new VersionOneLicense();
                byte[] tmp = new byte[len];
                System.arraycopy(data, offset, tmp, 0, len);
                result.decodeFields(tmp);
                return result;
            }
        });
    }

    private VersionOneLicense() {
        super(VERSION);
    }

    public VersionOneLicense(String name, String pass, DateRange validity, LicenseDetails[] reqs, String label) {
        super(VERSION, name, BinaryCodec.encodeChars(name), validity, reqs, label);
    }

    protected void finishDecode() {
        // Reverses the encodeChars call made by the public constructor, recovering the name from
        // the data bytes.
        this.identifier = BinaryCodec.decodeChars(super.getData());
    }

    public final String getIdentifier() {
        return this.identifier;
    }

}
