/*
 * Turns an optional DateRange into a fixed-size byte layout and reads it back. encode sizes a new
 * buffer with encodedLength and fills it through encodeInto, and decode hands off to decodeAt. A
 * present range takes 28 bytes: a presence byte of 1, then three 9-byte slots for duration, start
 * and end in that order. Each slot is a flag byte followed by a big-endian long. An absent range
 * is the single byte 0, and an absent field still uses its whole slot, so the size never depends
 * on content.
 */
package app.license2;

import java.io.IOException;
import java.util.Date;

public class DateCodec {

    private DateCodec() {}

    /**
     * 28 is 1 presence byte plus 3 slots of 1 flag and 8 value bytes. It must equal what
     * encodeInto writes, or encode throws InternalError.
     */
    public static int encodedLength(DateRange date) {
        if (date == null) {
            return 1;
        }
        return 28;
    }

    public static byte[] encode(DateRange date) {
        if (date == null) {
            // A zero-filled one-byte array is exactly the absent marker that encodeInto would
            // write.
            return new byte[1];
        }

        byte[] result = new byte[encodedLength(date)];
        try {
            // encodeInto only throws when space runs out, which cannot happen in a buffer sized by
            // encodedLength.
            encodeInto(date, 0, result);
        } catch (IOException e) {
            // this should never happen.
            throw new InternalError("Length calculation failure: " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns the index just past the written bytes, so callers can chain encoders. Only the null
     * case checks capacity; a present range needs 28 free bytes from position, or the array store
     * itself fails.
     */
    public static int encodeInto(DateRange date, int position, byte[] target) throws IOException {
        if (date == null) {
            if (position >= target.length) {
                throw new IOException("Insufficient storage space.");
            }
            target[position++] = 0;
            return position;
        }

        target[position++] = 1;
        int len = position;
        Long long_duration = date.getDuration();
        Date start = date.getStartDate();
        Date end = date.getEndDate();
        if (long_duration == null) {
            target[len++] = 0;
            // The skipped 8 bytes keep whatever the target held; decodeAt ignores them once it
            // reads the 0 flag.
            len += 8;
        } else {
            final long dur = long_duration.longValue();
            target[len++] = 1;
            // Most significant byte first: dur = 258 (0x0102) fills the slot with 1,
            // 0,0,0,0,0,0,1,2.
            target[len++] = (byte) ((dur >> 56) & 0xff);
            target[len++] = (byte) ((dur >> 48) & 0xff);
            target[len++] = (byte) ((dur >> 40) & 0xff);
            target[len++] = (byte) ((dur >> 32) & 0xff);
            target[len++] = (byte) ((dur >> 24) & 0xff);
            target[len++] = (byte) ((dur >> 16) & 0xff);
            target[len++] = (byte) ((dur >> 8) & 0xff);
            target[len++] = (byte) (dur & 0xff);
        }
        if (start == null) {
            target[len++] = 0;
            len += 8;
        } else {
            // Dates are stored as getTime milliseconds. Negative values for pre-1970 dates
            // round-trip as two's-complement bytes.
            final long startdate = start.getTime();
            target[len++] = 1;
            target[len++] = (byte) ((startdate >> 56) & 0xff);
            target[len++] = (byte) ((startdate >> 48) & 0xff);
            target[len++] = (byte) ((startdate >> 40) & 0xff);
            target[len++] = (byte) ((startdate >> 32) & 0xff);
            target[len++] = (byte) ((startdate >> 24) & 0xff);
            target[len++] = (byte) ((startdate >> 16) & 0xff);
            target[len++] = (byte) ((startdate >> 8) & 0xff);
            target[len++] = (byte) (startdate & 0xff);
        }
        if (end == null) {
            target[len++] = 0;
            len += 8;
        } else {
            final long enddate = end.getTime();
            target[len++] = 1;
            target[len++] = (byte) ((enddate >> 56) & 0xff);
            target[len++] = (byte) ((enddate >> 48) & 0xff);
            target[len++] = (byte) ((enddate >> 40) & 0xff);
            target[len++] = (byte) ((enddate >> 32) & 0xff);
            target[len++] = (byte) ((enddate >> 24) & 0xff);
            target[len++] = (byte) ((enddate >> 16) & 0xff);
            target[len++] = (byte) ((enddate >> 8) & 0xff);
            target[len++] = (byte) (enddate & 0xff);
        }
        return len;
    }

    public static DateRange decode(byte[] data) throws IOException {
        return decodeAt(data, 0);
    }

    /**
     * Returns the range, not the next offset, so a caller reading further fields must advance by 1
     * or 28 from the presence byte.
     */
    public static DateRange decodeAt(byte[] data, int offset) throws IOException {
        if (offset >= data.length) {
            throw new IOException("Premature EOD");
        }
        if (data[offset++] == (byte) 0x00) {
            return null;
        }

        // offset now points past the presence byte, so 27 bytes must remain for the three 9-byte
        // slots.
        if (offset + 27 > data.length) {
            throw new IOException("Premature EOD");
        }
        
        Long duration = null;
        Date start = null;
        Date end = null;
        int len = offset;
        // Any nonzero flag counts as present; only 0x00 means absent.
        if (data[len++] == (byte) 0x00) {
            len += 8;
        } else {
            long duration_l = 0L;
            // The 0xff mask stops sign extension of bytes at or above 0x80. Shifting after every
            // byte but the last rebuilds the big-endian long.
            duration_l += (long) (data[len++] & 0xff);
            duration_l <<= 8;
            duration_l += (long) (data[len++] & 0xff);
            duration_l <<= 8;
            duration_l += (long) (data[len++] & 0xff);
            duration_l <<= 8;
            duration_l += (long) (data[len++] & 0xff);
            duration_l <<= 8;
            duration_l += (long) (data[len++] & 0xff);
            duration_l <<= 8;
            duration_l += (long) (data[len++] & 0xff);
            duration_l <<= 8;
            duration_l += (long) (data[len++] & 0xff);
            duration_l <<= 8;
            duration_l += (long) (data[len++] & 0xff);
            duration = new Long(duration_l);
        }
        if (data[len++] == (byte) 0x00) {
            len += 8;
        } else {
            long startdate_l = 0L;
            startdate_l += (long) (data[len++] & 0xff);
            startdate_l <<= 8;
            startdate_l += (long) (data[len++] & 0xff);
            startdate_l <<= 8;
            startdate_l += (long) (data[len++] & 0xff);
            startdate_l <<= 8;
            startdate_l += (long) (data[len++] & 0xff);
            startdate_l <<= 8;
            startdate_l += (long) (data[len++] & 0xff);
            startdate_l <<= 8;
            startdate_l += (long) (data[len++] & 0xff);
            startdate_l <<= 8;
            startdate_l += (long) (data[len++] & 0xff);
            startdate_l <<= 8;
            startdate_l += (long) (data[len++] & 0xff);
            start = new Date(startdate_l);
        }
        if (data[len++] == (byte) 0x00) {
            len += 8;
        } else {
            long enddate_l = 0L;
            enddate_l += (long) (data[len++] & 0xff);
            enddate_l <<= 8;
            enddate_l += (long) (data[len++] & 0xff);
            enddate_l <<= 8;
            enddate_l += (long) (data[len++] & 0xff);
            enddate_l <<= 8;
            enddate_l += (long) (data[len++] & 0xff);
            enddate_l <<= 8;
            enddate_l += (long) (data[len++] & 0xff);
            enddate_l <<= 8;
            enddate_l += (long) (data[len++] & 0xff);
            enddate_l <<= 8;
            enddate_l += (long) (data[len++] & 0xff);
            enddate_l <<= 8;
            enddate_l += (long) (data[len++] & 0xff);
            end = new Date(enddate_l);
        }
        // Picks the DateRange constructor that fits the fields present. Only the duration-only
        // branch accepts a null start; the other branches reach constructors that throw
        // NullPointerException when start is absent.
        if (duration == null) {
            if (end == null) {
                return new DateRange(start);
            } else {
                return new DateRange(start, end);
            }
        } else {
            if (end == null) {
                if (start == null) {
                    return new DateRange(duration.longValue());
                } else {
                    return new DateRange(start, duration.longValue());
                }
            } else {
                return new DateRange(start, end, duration.longValue());
            }
        }
    }

}
