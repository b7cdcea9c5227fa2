package crypto.rsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

public class RsaStreamsTest {

    private static RSAPublicKey pub;
    private static RSAPrivateCrtKey priv;

    /** Loaded in the test through RsaClassLoader from its encrypted bytes. */
    public static class Greeter implements Callable<String> {
        public String call() {
            return "hello from " + getClass().getClassLoader().getClass().getSimpleName();
        }
    }

    @BeforeClass
    public static void keys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        java.security.KeyPair pair = gen.generateKeyPair();
        pub = (RSAPublicKey) pair.getPublic();
        priv = (RSAPrivateCrtKey) pair.getPrivate();
    }

    private static byte[] data(int length) {
        byte[] data = new byte[length];
        new Random(length).nextBytes(data);
        return data;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[37];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] encrypt(byte[] plain, BigInteger modulus, BigInteger exponent) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStream enc = new EncryptingOutputStream(out, modulus, exponent);
        enc.write(plain);
        enc.close();
        return out.toByteArray();
    }

    /** A 1024-bit key: blocks of 127 bytes, the marker and 126 payload bytes, written as 128. */
    @Test
    public void rsaStreamsRoundTripAtBlockEdges() throws Exception {
        int[] lengths = {0, 1, 125, 126, 127, 252, 1000};
        for (int i = 0; i < lengths.length; i++) {
            byte[] plain = data(lengths[i]);
            byte[] cipher = encrypt(plain, pub.getModulus(), priv.getPrivateExponent());
            assertEquals("encrypted size of " + lengths[i], (lengths[i] + 125) / 126 * 128, cipher.length);
            byte[] back = readAll(new DecryptingInputStream(new ByteArrayInputStream(cipher), pub.getModulus(), pub.getPublicExponent()));
            assertArrayEquals("length " + lengths[i], plain, back);
        }
    }

    @Test
    public void crtAndPlainCiphersRoundTrip() throws Exception {
        Cipher crt = new RsaCrtCipher(priv.getModulus(), priv.getPrimeP(), priv.getPrimeQ(),
                priv.getPrimeExponentP(), priv.getPrimeExponentQ(), priv.getCrtCoefficient());
        Cipher[][] pairs = {{crt, new RsaCipher(pub.getModulus(), pub.getPublicExponent())},
                {new PlainCipher(), new PlainCipher()}};
        for (int p = 0; p < pairs.length; p++) {
            for (int length = 0; length < 400; length += 63) {
                byte[] plain = data(length);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                OutputStream enc = new EncryptingOutputStream(out, pairs[p][0], 127);
                for (int i = 0; i < plain.length; i++) {
                    enc.write(plain[i]);
                }
                enc.close();
                InputStream dec = new DecryptingInputStream(new ByteArrayInputStream(out.toByteArray()), pairs[p][1], 128);
                assertArrayEquals("cipher " + p + ", length " + length, plain, readAll(dec));
            }
        }
    }

    /** The streams' own no-encryption constructors: single-byte and bulk writes past one block. */
    @Test
    public void plainStreamsRoundTripPastOneBlock() throws Exception {
        byte[] plain = data(1200);
        ByteArrayOutputStream single = new ByteArrayOutputStream();
        OutputStream enc = new EncryptingOutputStream(single);
        for (int i = 0; i < plain.length; i++) {
            enc.write(plain[i]);
        }
        enc.close();
        ByteArrayOutputStream bulk = new ByteArrayOutputStream();
        enc = new EncryptingOutputStream(bulk);
        enc.write(plain);
        enc.close();
        assertArrayEquals(single.toByteArray(), bulk.toByteArray());
        assertArrayEquals(plain, readAll(new DecryptingInputStream(new ByteArrayInputStream(bulk.toByteArray()))));
    }

    /** A reset after reading into the next block brings back the bytes from the mark, twice. */
    @Test
    public void resetAfterANewBlockReturnsTheMarkedBytes() throws Exception {
        byte[] plain = data(300);
        InputStream in = new DecryptingInputStream(new ByteArrayInputStream(encrypt(plain, pub.getModulus(), priv.getPrivateExponent())),
                pub.getModulus(), pub.getPublicExponent());
        byte[] head = new byte[100];
        assertEquals(100, in.read(head));
        in.mark(1000);
        for (int round = 0; round < 2; round++) {
            byte[] next = new byte[150];
            assertEquals(150, in.read(next));
            assertArrayEquals(java.util.Arrays.copyOfRange(plain, 100, 250), next);
            in.reset();
        }
    }

    @Test
    public void wrongKeyFailsThePaddingCheck() throws Exception {
        byte[] cipher = encrypt(data(50), pub.getModulus(), priv.getPrivateExponent());
        try {
            readAll(new DecryptingInputStream(new ByteArrayInputStream(cipher), pub.getModulus(), BigInteger.valueOf(3)));
            fail("decrypted with a wrong exponent");
        } catch (IOException expected) {
            assertEquals("Decryption padding number invalid.", expected.getMessage());
        }
    }

    @Test
    public void classLoaderDefinesEncryptedClasses() throws Exception {
        String path = Greeter.class.getName().replace('.', '/') + ".class";
        byte[] plain = readAll(Greeter.class.getClassLoader().getResourceAsStream(path));
        File dir = new File("target/encrypted-classes");
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(encrypt(plain, pub.getModulus(), priv.getPrivateExponent()));
        }
        URL[] urls = {dir.toURI().toURL()};
        ClassLoader platform = ClassLoader.getPlatformClassLoader();

        Class loaded = new RsaClassLoader(urls, platform, pub.getModulus(), pub.getPublicExponent()).loadClass(Greeter.class.getName());
        assertEquals("hello from RsaClassLoader", ((Callable) loaded.getDeclaredConstructor().newInstance()).call());
        try {
            new RsaClassLoader(urls, platform, pub.getModulus(), BigInteger.valueOf(3)).loadClass(Greeter.class.getName());
            fail("a class that does not decrypt was found");
        } catch (ClassNotFoundException expected) {
        }
    }
}
