/*
 * Contract for block transforms, each call turning bytes into a result array.
 */
package crypto.rsa;

/**
 * Interface representing a cipher.
 *
 */
public interface Cipher
{

  byte[] processRange(byte[] data, int offset, int len) throws CipherException;

  byte[] process(byte[] data) throws CipherException;

  byte[] finish() throws CipherException;

}
