/*
 * Checked exception for a certificate whose listed feature requirements are not met.
 */
package app.license2;

public class RequirementException extends Exception {

    public RequirementException(String why) {
        super(why);
    }

}
