/*
 * Checked exception for a certificate whose purpose or signature fails verification.
 */
package app.license2;

public class LicenseException2 extends Exception {

    public LicenseException2(String why) {
        super(why);
    }

}
