/*
 * Checks a certificate against the license that carries it, then checks each feature the
 * certificate lists. checkLicense first runs checkPurpose. That method finds the certificate's
 * index among the license's signatures, reads a stored date under "serial/index", and tries each
 * provided public key until one passes the period and signature checks. Feature checks run only
 * after that succeeds, using every date in the same registry and the given past licenses.
 */
package app.license2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Date;
import java.util.Map;

public class LicenseChecker2 {

    private LicenseChecker2() {
    }

    public static void checkLicense(
            Certificate toCheck,
            License checkAgainst,
            Date thisPeriod,
            License[] pastLicenses
            )
            throws LicenseException, LicenseException2, RequirementException {
        
        checkPurpose(toCheck, checkAgainst, thisPeriod);
        LicenseDetails[] reqs = toCheck.getFeatures();
        if (reqs == null || reqs.length == 0) {
            return; // nothing to do
        }
        Map registry = LicenseDateRegistry.getInstance().getAllDates();
        for (int i = 0; i < reqs.length; i++) {
            // Each feature must pass; the first failure ends the check with RequirementException.
            if (!LicenseChecker.isValid(reqs[i], pastLicenses, registry, thisPeriod)) {
                throw new RequirementException("Requirements not met.");
            }
        }
    }

    public static void checkPurpose( Certificate toCheck, License lic, Date thisPeriod)
        throws LicenseException, LicenseException2
    {
        int sign_pos = -1;
        Certificate[] lic_sigs = lic.getSignatures();
        for (int i = 0; i < lic_sigs.length; i++) {
            // Uses identity, not equality: a separate but equal Certificate is not found and leads
            // to IllegalArgumentException.
            if (lic_sigs[i] == toCheck) {
                sign_pos = i;
                break;
            }
        }
        if (sign_pos < 0) {
            throw new IllegalArgumentException("Purpose not from this license");
        }
        // For example, serial "A7" and index 2 give the registry key "A7/2".
        String regName = lic.getSerialNumber() + "/" + sign_pos;
        Date past_period = LicenseDateRegistry.getInstance().getDate(regName);
        byte[] refData = lic.toBytes();
        PublicKey[] pkeys = KeyProvider.getInstance().getKeys();
        // The first key that verifies ends the method, while an empty key array or failure with
        // every key ends in LicenseException2. LicenseException from the period check is not
        // caught, so an out-of-period certificate fails at once.
        for (int i = 0; i < pkeys.length; i++) {
            PublicKey signingKey = pkeys[i];
            try {
                LicenseVerifier.verifyWithPeriod(toCheck, thisPeriod, past_period, refData, signingKey);
                // did not throw, so we verified fine
                return;
            } catch (InvalidKeyException e) {
                // try again with next public key
            } catch (NoSuchAlgorithmException e) {
                // try again with next public key
            } catch (LicenseException2 e) {
                // try again with next public key
            }
        }
        throw new LicenseException2("");
    }

}
