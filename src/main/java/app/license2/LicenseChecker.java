package app.license2;

import java.security.PublicKey;
import java.util.Date;
import java.util.Map;

public class LicenseChecker {

    private LicenseChecker() {}

    /**
     * True when one of the licenses is for the required product and holds a certificate that a
     * KeyProvider key verifies and whose period holds on the date, counted from its "serial/index"
     * date.
     */
    public static boolean isValid(LicenseDetails requirement, License[] licenses, Map dates, Date date) {
        PublicKey[] keys = KeyProvider.getInstance().getKeys();
        for (int i = 0; licenses != null && i < licenses.length; i++) {
            License license = licenses[i];
            if (license == null || license.getSignatures() == null
                    || license.getProductName() == null || !license.getProductName().equals(requirement.getProduct())) {
                continue;
            }
            Certificate[] certs = license.getSignatures();
            for (int j = 0; j < certs.length; j++) {
                Date zero = dates == null ? null : (Date) dates.get(license.getSerialNumber() + "/" + j);
                for (int k = 0; certs[j] != null && k < keys.length; k++) {
                    if (LicenseFilter.accepts(license, certs[j], keys[k], date, zero)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
