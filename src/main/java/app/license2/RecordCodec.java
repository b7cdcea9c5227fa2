/*
 * Encodes Certificate records to bytes and chooses a decoder when parsing them. Encoding writes a
 * presence byte, then type, name, data, validity, features, label and signature chains through
 * their own codecs, into a buffer sized by encodedLength. Parsing goes through RecordParsers. It
 * holds decoders keyed by type string, compares each type with the bytes just after the presence
 * byte, and uses a generic decoder when no type matches.
 */
package app.license2;

import java.io.IOException;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class RecordCodec {

    private RecordCodec() {}

    public static Certificate parse(byte[] data) throws IOException {
        return RecordParsers.parse(data);
    }

    public static Certificate parseRange(byte[] data, int offset, int len) throws IOException {
        return RecordParsers.parseRange(data, offset, len);
    }

    public static int encodedLength(Certificate record) {
        if (record == null) {
            return 1;
        }
        // The leading 1 is the presence byte. Each term must equal what the matching writer in
        // encodeInto emits, or encode throws InternalError or leaves unused bytes at the end.
        return 1 +
            BinaryCodec.sizeOfString(record.getType()) +
            BinaryCodec.sizeOfString(record.getName()) +
            DateCodec.encodedLength(record.getValidity()) +
            BinaryCodec.sizeOfBytes(record.getData()) +
            LicenseSerializer.lengthOf(record.getFeatures()) +
            BinaryCodec.sizeOfString(record.getLabel()) +
            BinaryCodec.sizeOfByteArrays(record.getChains());
    }

    public static byte[] encode(Certificate record) {
        // A null record gives length 1 and encodes to the single byte 0.
        byte[] result = new byte[encodedLength(record)];
        try {
            encodeInto(record, 0, result);
        } catch (IOException e) {
            // this should never happen.
            throw new InternalError("Length calculation failure: " + e.getMessage());
        }
        return result;
    }

    public static int encodeInto(Certificate record, int position, byte[] target)
        throws IOException
    {
        if (record == null) {
            if (position >= target.length) {
                throw new IOException("Insufficient storage space.");
            }
            target[position++] = 0;
            return position;
        }

        // Each writer returns the index after its own bytes, so the fields lie back to back in
        // this order.
        int n = position;
        target[n++] = 1;
        n = BinaryCodec.writeString(record.getType(), n, target);
        n = BinaryCodec.writeString(record.getName(), n, target);
        n = BinaryCodec.writeBytes(record.getData(), n, target);
        n = DateCodec.encodeInto(record.getValidity(), n, target);
        n = LicenseSerializer.encodeArrayInto(record.getFeatures(), n, target);
        n = BinaryCodec.writeString(record.getLabel(), n, target);
        n = BinaryCodec.writeByteArrays(record.getChains(), n, target);
        return n;
    }

    protected static final class RecordParsers {
        /**
         * TreeMap keeps type names sorted, so parseRange tries matching decoders in ascending
         * string order.
         */
        private static SortedMap parsers = new TreeMap();
        private static Certificate.Decoder defaultParser;

        static {
            // Fallback for unmatched types: an anonymous Certificate with an empty type string
            // whose finishDecode does nothing, so only the common fields are filled in.
            defaultParser = new Certificate.Decoder() {

                public Certificate parseRange(byte[] data, int pos, int known_length) throws IOException {
                    if (data == null) {
                        throw new NullPointerException("Data can not be null.");
                    }
                    Certificate result = new Certificate("") {

                        protected void finishDecode() {
                            // NOP
                        }

                    };
                    // The slice from pos of length known_length must lie inside data, or arraycopy
                    // throws.
                    byte[] tmp = new byte[known_length];
                    System.arraycopy(data, pos, tmp, 0, known_length);
                    result.decodeFields(tmp);
                    return result;
                }
            };
        }

        /**
         * A null type or parser is ignored; registering an existing type replaces its decoder.
         */
        protected static void register(String type, Certificate.Decoder parser) {
            if (type == null || parser == null) {
                // just ignore the request...
                return;
            }
            synchronized (parsers) {
                parsers.put(type, parser);
            }
        }

        public static Certificate parse(byte[] data) throws IOException {
            if (data == null) {
                throw new NullPointerException("Data can not be null.");
            }
            return parseRange(data, 0, data.length);
        }

        public static Certificate parseRange(byte[] data, int offset, int known_length) throws IOException {
            if (data == null) {
                throw new NullPointerException("Data can not be null.");
            }
            int pos = offset;
            if (pos >= data.length) {
                throw new IOException("Premature EOT reading signal.");
            }
            if (data[pos++] == (byte) 0x00) {
                return null;
            }
            // adjusts length if past the actual data
            if (known_length+pos > data.length) {
                // Clamping keeps later copies inside the array: data.length 50, pos 1 and
                // known_length 60 give known_length 49.
                known_length = data.length - pos;
            }
            Certificate result = null;
            Certificate.Decoder parser = null;
            SortedMap local;

            synchronized (parsers) {
                // Copying under the lock lets matching run without the lock while other threads
                // register decoders.
                local = new TreeMap(parsers);
            }
            byte[] chars;
            int le = known_length - pos;
            if (le <= 1) {
                throw new IOException("Premature EOT reading header.");
            }
            IOException past_ex = null;
            Iterator iter = local.keySet().iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                chars = BinaryCodec.stringToBytes(name);
                // A type whose bytes are at least as long as the remaining length is skipped.
                if (chars == null || chars.length >= le) {
                    continue;
                }
                boolean matched = true;
                for (int i = 0; i < chars.length; i++) {
                    if (chars[i] != data[i+pos]) {
                        matched = false;
                        break;
                    }
                }
                if (matched) {
                    parser = (Certificate.Decoder) local.get(name);
                    // on failure keep looking for another matching parser
                    try {
                        // A null result or an IOException lets later matching types try; only a
                        // non-null result stops the search.
                        result = parser.parseRange(data, pos, known_length);
                        if (result != null) {
                            break;
                        }
                    } catch (IOException ex) {
                        past_ex = ex;
                    }
                }
            }
            // If a matching decoder threw and none succeeded, the latest IOException is rethrown
            // instead of using the default parser.
            if (result == null) {
                if (past_ex != null) {
                    throw past_ex;
                }
                result = defaultParser.parseRange(data, pos, known_length);
            }
            return result;
        }

    }

}
