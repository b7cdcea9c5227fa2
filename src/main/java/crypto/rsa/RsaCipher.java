/*
 * Applies RSA by raising each block, read as an unsigned big-endian number, to the exponent modulo
 * the modulus.
 */
package crypto.rsa;

import java.math.BigInteger;

/**
 * Cipher for RSA.
 *
 */
public class RsaCipher implements Cipher
{

  private BigInteger modulus;
  private BigInteger exp;

  public RsaCipher(BigInteger modulus, BigInteger exp)
  {
    this.modulus = modulus;
    this.exp = exp;
  }

  @Override
  public byte[] processRange(byte[] data, int start, int len)
  {
    if ((start == 0) && (len == data.length)) return process(data);
    if ((len + start) > data.length) len = data.length - start;
    byte[] data2 = new byte[len];
    System.arraycopy(data, start, data2, 0, data2.length);
    return process(data2);
  }

  @Override
  public byte[] process(byte[] data)
  {
    BigInteger block = new BigInteger(1, data);
    // toByteArray drops leading zero bytes and may add a sign byte, so lengths vary; e.g. 200
    // gives 0x00 0xC8.
    return block.modPow(this.exp, this.modulus).toByteArray();
  }

  @Override
  public byte[] finish()
  {
    return null;
  }

}
