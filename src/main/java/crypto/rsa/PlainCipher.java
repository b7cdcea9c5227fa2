/*
 * Passes bytes through unchanged, letting the streams keep their block framing without encryption.
 */
package crypto.rsa;

/**
 * No-op cipher.
 *
 */
public class PlainCipher implements Cipher
{

  @Override
  public byte[] processRange(byte[] data, int offset, int len)
  {
    if (data == null) return null;
    // The whole array comes back as a copy, whereas process returns the very array it was given.
    if ((offset == 0) && (len == data.length)) return data.clone();
    if ((len + offset) > data.length) len = data.length - offset;
    byte[] res = new byte[len];
    System.arraycopy(data, offset, res, 0, res.length);
    return res;
  }

  @Override
  public byte[] process(byte[] data)
  {
    return data;
  }

  @Override
  public byte[] finish()
  {
    return null;
  }

}
