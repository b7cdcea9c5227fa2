package crypto.rsa;

import java.math.BigInteger;

/**
 * Cipher for RSA with the CRT extension.
 *
 */
public class RsaCrtCipher implements Cipher
{

  private BigInteger modulus;
  private BigInteger q, p;
  private BigInteger dQ, dP;
  private BigInteger qInv;

  /**
   * Create a CRT cipher.
   *
   * @param modulus original modulus
   * @param p secret prime factor
   * @param q secret prime factor
   * @param dP Standard RSA private key data
   * @param dQ Standard RSA private key data
   * @param qInv Standard RSA private key data
   */
  public RsaCrtCipher(BigInteger modulus, BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv)
  {
    this.modulus = modulus;
    this.p = p;
    this.q = q;
    this.dP = dP;
    this.dQ = dQ;
    this.qInv = qInv;
  }

  @Override
  public byte[] processRange(byte[] data, int start, int len) throws CipherException
  {
    if ((start == 0) && (len == data.length)) return process(data);
    byte[] data2 = new byte[len];
    System.arraycopy(data, start, data2, 0, data2.length);
    return process(data2);
  }

  /**
   * Combines the two prime-sized results: m1 = c^dP mod p, m2 = c^dQ mod q, h = qInv(m1 - m2) mod
   * p, m = m2 + hq. With p = 3, q = 5, qInv = 2, m1 = 2, m2 = 4: h = -4 mod 3 = 2, so m = 14, and
   * 14 mod 3 = 2, 14 mod 5 = 4.
   */
  @Override
  public byte[] process(byte[] data) throws CipherException
  {
    BigInteger block = new BigInteger(1, data);
    BigInteger m1 = block.remainder(this.p).modPow(dP, this.p);
    BigInteger m2 = block.remainder(this.q).modPow(dQ, this.q);
    BigInteger h = m1.subtract(m2);
    // mod rather than remainder keeps h non-negative when m1 < m2, as in the example where -4
    // becomes 2.
    h = h.multiply(qInv).mod(p);
    h = h.multiply(q).add(m2);
    return h.toByteArray();
  }

  @Override
  public byte[] finish() throws CipherException
  {
    return null;
  }

}
