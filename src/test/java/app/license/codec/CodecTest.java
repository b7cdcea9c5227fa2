package app.license.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.junit.Test;

public class CodecTest {

    private static byte[] data(int length) {
        byte[] data = new byte[length];
        new Random(length).nextBytes(data);
        return data;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[7];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void base64RoundTripsEveryPadding() throws Exception {
        for (int length = 0; length < 8; length++) {
            byte[] plain = data(length);
            byte[] encoded = Base64.encode(plain);
            assertEquals("length " + length, java.util.Base64.getEncoder().encodeToString(plain), new String(encoded, "US-ASCII"));
            if (length > 0) {
                assertArrayEquals("length " + length, plain, Base64.decode(encoded));
                assertArrayEquals("length " + length, plain, Base64.decode(new String(encoded, "US-ASCII")));
            }
        }
    }

    @Test
    public void base64StreamsRoundTrip() throws Exception {
        int[] lengths = {0, 1, 2, 3, 4, 5, 59, 60, 61, 200};
        for (int i = 0; i < lengths.length; i++) {
            byte[] plain = data(lengths[i]);
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            Base64OutputStream out = new Base64OutputStream(text);
            out.write(plain, 0, plain.length / 2);
            for (int j = plain.length / 2; j < plain.length; j++) {
                out.write(plain[j]);
            }
            out.close();
            byte[] back = readAll(new Base64InputStream(new ByteArrayInputStream(text.toByteArray())));
            assertArrayEquals("length " + lengths[i], plain, back);
        }
    }

    @Test
    public void xorStreamsRoundTrip() throws Exception {
        byte[] plain = data(100);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        XorOutputStream out = new XorOutputStream(sink);
        out.write(plain[0]);
        out.write(plain, 1, 40);
        byte[] rest = new byte[59];
        System.arraycopy(plain, 41, rest, 0, 59);
        out.write(rest);
        out.close();

        InputStream in = new XorInputStream(new ByteArrayInputStream(sink.toByteArray()));
        byte[] back = new byte[100];
        back[0] = (byte) in.read();
        assertEquals(30, in.read(back, 1, 30));
        assertEquals(69, in.read(back, 31, 69));
        assertEquals(-1, in.read());
        assertArrayEquals(plain, back);
    }
}
