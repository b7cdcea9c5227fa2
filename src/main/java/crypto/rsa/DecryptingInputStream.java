package crypto.rsa;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Decrypts data from, and extracts it into, blocks of a parametrized size.
 *
 */
public class DecryptingInputStream extends FilterInputStream
{

  private Cipher cipher;
  private byte[] inBuffer;
  private byte[] outBuffer;
  private int inLimit;
  private int inPos;
  private int outLimit;
  private int outPos;

  private byte[] markInBuffer;
  private byte[] markOutBuffer;
  private int markInLimit;
  private int markInPos;
  private int markOutLimit;
  private int markOutPos;

  /**
   * Input and output buffers have the same size and no padding marker is assumed beyond the check
   * in decryptBlock.
   */
  DecryptingInputStream(InputStream in, Cipher cipher, int blockSize)
  {
    super(in);
    this.cipher = cipher;
    this.inBuffer = new byte[blockSize];
    this.outBuffer = new byte[blockSize];
  }

  /**
   * Create a new a filtering input stream.
   *
   * @param in input stream
   * @param modulus modulus
   * @param exp exponent
   */
  public DecryptingInputStream(InputStream in, BigInteger modulus, BigInteger exp)
  {
    super(in);
    this.cipher = new RsaCipher(modulus, exp);
    // Input blocks have the modulus' length, as EncryptingOutputStream writes them: a 1024-bit
    // modulus gives (1024 + 7) / 8 = 128 bytes. The output buffer has the same length, enough for
    // any result of modPow less its marker byte.
    int len = (modulus.bitLength() + 7) / 8;
    this.inBuffer = new byte[len];
    this.outBuffer = new byte[len];
  }

  /**
   * Don't decrypt data.
   *
   * @param in input stream
   */
  protected DecryptingInputStream(InputStream in)
  {
    super(in);
    this.cipher = new PlainCipher();
    this.inBuffer = new byte[512];
    this.outBuffer = new byte[512];
  }

  /**
   * Moves unread bytes to the front, then reads until the buffer is full or the source returns 0
   * or -1. A short final block is decrypted as it stands.
   */
  protected void fillInBuffer() throws IOException
  {
    if (this.inPos == this.inLimit)
    {
      this.inPos = 0;
      this.inLimit = 0;
    }
    if (this.inPos != 0)
    {
      System.arraycopy(this.inBuffer, this.inPos, this.inBuffer, 0, this.inLimit - this.inPos);
      this.inLimit -= this.inPos;
      this.inPos = 0;
    }
    int sz;
    int limit = this.inLimit;
    int max = this.inBuffer.length;
    while (limit < max)
    {
      sz = in.read(this.inBuffer, limit, max - limit);
      if (sz <= 0) break;
      limit += sz;
    }
    this.inLimit = limit;
  }

  /**
   * Only called once the output is drained, so the compaction leaves outPos and outLimit at 0
   * before the new block is copied in.
   */
  protected void decryptBlock() throws IOException
  {
    if (this.outPos == this.outLimit)
    {
      this.outPos = 0;
      this.outLimit = 0;
    }
    if (this.outPos != 0)
    {
      System.arraycopy(this.outBuffer, this.outPos, this.outBuffer, 0, this.outLimit - this.outPos);
      this.outLimit -= this.outPos;
      this.outPos = 0;
    }
    fillInBuffer();
    // End of input: nothing is decrypted and outLimit stays equal to outPos, which read() reports
    // as -1.
    if (this.inLimit == this.inPos) return;
    byte[] block = null;
    try
    {
      block = cipher.processRange(this.inBuffer, this.inPos, this.inLimit);
      this.inPos = this.inLimit;
    }
    catch (CipherException e) { throw new IOException("Invalid Cipher parameters: " + e.getMessage()); }
    // The first byte of each decrypted block is the padding marker 'Z'. A leading 'Z' has its top
    // bit clear and is non-zero, so toByteArray neither drops it as a leading zero nor adds a sign
    // byte; a cipher that keeps numbers as bytes, such as PlainCipher, still holds the zero bytes
    // that EncryptingOutputStream wrote in front of a short block, and those are skipped.
    int start = 0;
    while ((start < block.length - 1) && (block[start] == 0)) ++start;
    if (block[start] != (byte)('Z')) throw new IOException("Decryption padding number invalid.");
    System.arraycopy(block, start + 1, this.outBuffer, this.outPos, block.length - start - 1);
    this.outLimit += block.length - start - 1;
  }

  public int read() throws IOException
  {
    if (this.outPos >= this.outLimit) decryptBlock();
    if (this.outPos < this.outLimit) return this.outBuffer[this.outPos++] & 0xff;
    return -1;
  }

  public int read(byte[] b) throws IOException { return read(b, 0, b.length); }
  /**
   * Returns -1 only when no byte could be read; otherwise the count read before end of input.
   */
  public int read(byte[] b, int off, int len) throws IOException
  {
    if ((off + len) > b.length) len = b.length - off;
    int i = 0;
    while (i < len)
    {
      int ch = read();
      if (ch == -1)
      {
        if (i == 0) return -1; else return i;
      }
      b[off + i++] = (byte)ch;
    }
    return len;
  }

  /**
   * Skips only within the current decrypted block, so it can return fewer than n, and 0 at end of
   * input.
   */
  @Override
  public long skip(long n) throws IOException
  {
    if (this.outPos >= this.outLimit) decryptBlock();
    int rem = this.outLimit - this.outPos;
    if (rem > n)
    {
      this.outPos += (int)n;
      return n;
    }
    this.outPos = this.outLimit;
    return rem;
  }

  @Override
  public int available() throws IOException
  {
    int res = this.outLimit - this.outPos;
    if (res < 0) return 0;
    return res;
  }

  /**
   * The underlying stream is closed before the cipher is finished.
   */
  @Override
  public void close() throws IOException
  {
    in.close();
    try
    {
      cipher.finish();
    }
    catch (CipherException e) { throw new IOException("Invalid Cipher parameters: " + e.getMessage()); }
  }

  @Override
  public boolean markSupported()
  {
    return in.markSupported();
  }

  /**
   * Saves copies of the buffers and their positions with the underlying stream's mark so that
   * reset restores both together, however many blocks were decrypted in between.
   */
  @Override
  public synchronized void mark(int readlimit)
  {
    in.mark(readlimit);
    this.markOutBuffer = this.outBuffer.clone();
    this.markOutLimit = this.outLimit;
    this.markOutPos = this.outPos;
    this.markInBuffer = this.inBuffer.clone();
    this.markInLimit = this.inLimit;
    this.markInPos = this.inPos;
  }

  @Override
  public synchronized void reset() throws IOException
  {
    in.reset();
    this.outBuffer = this.markOutBuffer.clone();
    this.outLimit = this.markOutLimit;
    this.outPos = this.markOutPos;
    this.inBuffer = this.markInBuffer.clone();
    this.inLimit = this.markInLimit;
    this.inPos = this.markInPos;
  }

}
