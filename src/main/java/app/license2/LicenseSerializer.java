package app.license2;

import java.io.IOException;

/**
 * Encodes an array of LicenseDetails in BinaryCodec's conventions: a null array is the varint -1,
 * else a count, then each element as a presence byte followed by its product, owner, signature
 * and properties.
 */
public class LicenseSerializer {

    private LicenseSerializer() {}

    public static int lengthOf(LicenseDetails[] details) {
        if (details == null) {
            return BinaryCodec.sizeOfVarInt(-1);
        }
        int size = BinaryCodec.sizeOfVarInt(details.length);
        for (int i = 0; i < details.length; i++) {
            size++;
            if (details[i] != null) {
                size += BinaryCodec.sizeOfString(details[i].getProduct()) +
                    BinaryCodec.sizeOfString(details[i].getOwner()) +
                    BinaryCodec.sizeOfBytes(details[i].getSignature()) +
                    BinaryCodec.sizeOfProperties(details[i].getProperties());
            }
        }
        return size;
    }

    public static byte[] encodeArray(LicenseDetails[] details) {
        byte[] result = new byte[lengthOf(details)];
        try {
            encodeArrayInto(details, 0, result);
        } catch (IOException e) {
            // this should never happen.
            throw new InternalError("Length calculation failure: " + e.getMessage());
        }
        return result;
    }

    public static int encodeArrayInto(LicenseDetails[] details, int position, byte[] target) throws IOException {
        if (position + lengthOf(details) > target.length) {
            throw new IOException("Insufficient storage space.");
        }
        if (details == null) {
            return BinaryCodec.writeVarInt(-1, position, target);
        }
        int n = BinaryCodec.writeVarInt(details.length, position, target);
        for (int i = 0; i < details.length; i++) {
            LicenseDetails d = details[i];
            target[n++] = (byte) (d == null ? 0 : 1);
            if (d != null) {
                n = BinaryCodec.writeString(d.getProduct(), n, target);
                n = BinaryCodec.writeString(d.getOwner(), n, target);
                n = BinaryCodec.writeBytes(d.getSignature(), n, target);
                n = BinaryCodec.writeProperties(d.getProperties(), n, target);
            }
        }
        return n;
    }

    public static LicenseDetails[] decodeArrayAt(byte[] data, int offset) throws IOException {
        if (offset >= data.length) {
            throw new IOException("Premature EOD");
        }
        int count = BinaryCodec.readVarInt(data, offset);
        if (count < 0) {
            return null;
        }
        int pos = offset + BinaryCodec.sizeOfVarInt(count);
        // Each element takes at least its presence byte.
        if (count > data.length - pos) {
            throw new IOException("Premature EOD reading license details");
        }
        LicenseDetails[] details = new LicenseDetails[count];
        for (int i = 0; i < count; i++) {
            if (pos >= data.length) {
                throw new IOException("Premature EOD");
            }
            if (data[pos++] == (byte) 0x00) {
                continue;
            }
            String product = BinaryCodec.readString(data, pos);
            pos += BinaryCodec.sizeOfString(product);
            String owner = BinaryCodec.readString(data, pos);
            pos += BinaryCodec.sizeOfString(owner);
            byte[] signature = BinaryCodec.readBytes(data, pos);
            pos += BinaryCodec.sizeOfBytes(signature);
            java.util.Properties properties = BinaryCodec.readProperties(data, pos);
            pos += BinaryCodec.sizeOfProperties(properties);
            details[i] = new LicenseDetails(product, owner, signature, properties);
        }
        return details;
    }
}
