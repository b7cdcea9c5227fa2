package app.license2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class LicenseFilter {

    private LicenseFilter() {}

    /**
     * Returns, in their order, the licenses that hold a certificate of the given type which the
     * key verifies and whose period holds on the date. A purpose's period counts from its
     * "serial/index" date, else from the date of its type (the autostart date).
     */
    public static License[] filterByFeature(License[] licenses, PublicKey key, Date date, Map dates, String type) {
        ArrayList result = new ArrayList();
        for (int i = 0; licenses != null && i < licenses.length; i++) {
            Certificate[] certs = licenses[i] == null ? null : licenses[i].getSignatures();
            for (int j = 0; certs != null && j < certs.length; j++) {
                if (certs[j] == null || !type.equals(certs[j].getType())) {
                    continue;
                }
                Date zero = dates == null ? null : (Date) dates.get(licenses[i].getSerialNumber() + "/" + j);
                if (zero == null && dates != null) {
                    zero = (Date) dates.get(type);
                }
                if (accepts(licenses[i], certs[j], key, date, zero)) {
                    result.add(licenses[i]);
                    break;
                }
            }
        }
        return (License[]) result.toArray(new License[result.size()]);
    }

    /**
     * True when the key verifies the certificate over the license and its period holds on the
     * date, counted from the zero date.
     */
    static boolean accepts(License license, Certificate cert, PublicKey key, Date date, Date zero) {
        try {
            LicenseVerifier.verifyWithPeriod(cert, date, zero, license.toBytes(), key);
            return true;
        } catch (LicenseException | LicenseException2 | InvalidKeyException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
