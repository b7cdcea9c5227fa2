/*
 * Verifies a certificate's signatures against the bytes of its license. The key's algorithm name
 * selects the Signature algorithm. updateSignature builds the signed content from the license
 * bytes and the certificate's own fields, and each stored chain is tried until one verifies.
 * verifyWithPeriod runs the validity period check before any signature work.
 */
package app.license2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public class LicenseVerifier {

    /**
     * Maps a lowercase key algorithm name to a Signature algorithm name; a key other than RSA or
     * DSA yields null here.
     */
    static Map signatureAlgorithms;
    
    static {
        Properties properties = new Properties();
        properties.setProperty("rsa", "md5withrsa");
        properties.setProperty("dsa", "sha1withdsa");
        signatureAlgorithms = Collections.unmodifiableMap(properties);
    }

    private LicenseVerifier() {}

    public static void verify(
            Certificate toCheck,
            byte[] refData,
            PublicKey signingKey
            )
            throws LicenseException2 {

        if (toCheck == null || refData == null || signingKey == null) {
            throw new LicenseException2("Signature failed.");
        }

        Signature sig = null;

        try {
            // Lowercasing lets a name such as "RSA" from getAlgorithm match the "rsa" entry.
            String algo = (String) signatureAlgorithms.get((signingKey.getAlgorithm()).toLowerCase());
            sig = Signature.getInstance(algo);
        } catch (NoSuchAlgorithmException e) {
            throw new LicenseException2("Signature failed - algorithm unknown.");
        }
        
        if (toCheck.getChains() == null) {
            throw new LicenseException2("Signature failed - not signed.");
        }
        byte[][] chains = toCheck.getChains();
        for (int i = 0; i < chains.length; i++) {
            byte[] signed_data_i = chains[i];
            try {
                // The same key is used for every chain, so a key the Signature rejects skips all
                // chains and ends in the final "not for this application" exception.
                sig.initVerify(signingKey);
            } catch (InvalidKeyException e) {
                continue;
            }
            try {
                // initVerify resets the Signature, so the data has to be fed in again before each
                // chain's verify.
                updateSignature(sig, toCheck, refData);
            } catch (SignatureException e) {
                throw new LicenseException2("Signature failed - invalid data.");
            }
            try {
                // A false result moves on to the next chain; only an exception from the Signature
                // ends the loop early.
                if (sig.verify(signed_data_i)) {
                    return; // we verified one of the chains!
                }
            } catch (SignatureException e) {
                throw new LicenseException2("Signature failed - can not verify.");
            }
        }

        throw new LicenseException2("Signature failed - not for this application.");
    }

    public static void verifyWithPeriod(
            Certificate toCheck,
            Date firstPeriod,
            Date secondPeriod,
            byte[] refData,
            PublicKey signingKey
            )
            throws LicenseException, InvalidKeyException, NoSuchAlgorithmException, LicenseException2 {
        checkPeriod(toCheck, firstPeriod, secondPeriod);
        verify(toCheck, refData, signingKey);
    }

    public static void checkPeriod(
            Certificate toCheck,
            Date firstPeriod,
            Date secondPeriod
            )
            throws LicenseException {
        // A certificate without a validity range skips the period check.
        if (toCheck.getValidity() != null) {
            ValidityChecker.checkValidity(toCheck.getValidity(), firstPeriod, secondPeriod);
        }
    }

    static void updateSignature(Signature sig, Certificate toSign, byte[] refData)
            throws SignatureException {
        // The order and content of these updates define exactly which bytes the signatures cover;
        // changing either makes existing signatures fail.
        updateData(sig, refData);
        updateData(sig, BinaryCodec.encodeChars(toSign.getType()));
        updateData(sig, BinaryCodec.stringToBytes(toSign.getName()));
        updateData(sig, DateCodec.encode(toSign.getValidity()));
        updateData(sig, toSign.getData());
        updateData(sig, LicenseSerializer.encodeArray(toSign.getFeatures()));
        updateData(sig, BinaryCodec.stringToBytes(toSign.getLabel()));
    }

    static void updateData(Signature sig, byte[] data) throws SignatureException {
        // A null field is replaced by this fixed byte sequence, so absent fields still add bytes
        // to the signed content.
        byte[] junk = "piyfrt63tg iubsgfnb'lj32iop123".getBytes();
        if (data != null) {
            sig.update(data);
        } else {
            sig.update(junk);
        }
    }

}
