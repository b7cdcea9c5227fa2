package app.license2;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Properties;

/**
 * A license: a product name, its properties, a serial number and the certificates (purposes)
 * that sign it.
 */
public final class License implements Serializable {

    private String productName;
    private Properties properties;
    private BigInteger serialNumber;
    private Certificate[] signatures;

    public License(String productName, Properties properties, BigInteger serialNumber, Certificate[] signatures) {
        this.productName = productName;
        this.properties = properties;
        this.serialNumber = serialNumber;
        this.signatures = signatures;
    }

    public String getProductName() {
        return productName;
    }

    public Properties getProperties() {
        return properties;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public Certificate[] getSignatures() {
        return signatures;
    }

    /**
     * The data that a certificate's chain signs: this license without its signatures, in
     * SignalCodec's form, since a signature can't cover itself.
     */
    public byte[] toBytes() {
        return SignalCodec.signalToBytes(new License(productName, properties, serialNumber, null));
    }
}
