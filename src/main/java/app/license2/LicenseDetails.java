/*
 * Holds one feature entry: product, owner, signature bytes and string properties. The constructor
 * copies the signature array and every property pair, and the getters return clones of the array
 * and the properties, so outside code cannot change the stored ones.
 */
package app.license2;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Properties;

public final class LicenseDetails implements Serializable {

    /**
     * The constructor always overwrites this, so a null product argument leaves it null.
     */
    private String product = "";
    private String owner = null;
    private byte[] signature = null;
    private Properties properties = null;


    public LicenseDetails(String product, String owner, byte[] signature, Properties properties) {
        this.product = product == null ? null : new String(product);
        this.owner = owner == null ? null : new String(owner);
        this.signature = signature == null ? null : (byte[]) signature.clone();
        Iterator iterator;
        if (properties != null) {
            this.properties = new Properties();
            for (iterator = properties.keySet().iterator(); iterator.hasNext();) {
                // Keys are cast to String, and a non-String key throws ClassCastException; a
                // non-String value makes getProperty return null, and new String then throws
                // NullPointerException.
                String str = (String) iterator.next();
                String value = properties.getProperty(str);
                this.properties.setProperty(new String(str), new String(value));
            }

        } else {
            this.properties = null;
        }
    }

    public String getProduct() {
        return product;
    }

    public Properties getProperties() {
        if (properties == null) {
            return null;
        } else {
            return (Properties) properties.clone();
        }
    }

    public byte[] getSignature() {
        return signature == null ? null : (byte[]) signature.clone();
    }

    public String getOwner() {
        return owner;
    }
}
