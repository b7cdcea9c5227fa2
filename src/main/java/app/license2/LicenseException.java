package app.license2;

public class LicenseException extends Exception {

    public LicenseException(String why) {
        super(why);
    }

}
