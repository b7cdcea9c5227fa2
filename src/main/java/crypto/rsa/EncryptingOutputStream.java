package crypto.rsa;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Maintains a buffer that is of a specific size to be fed into the cipher.
 *
 */
public class EncryptingOutputStream extends FilterOutputStream
{

  /**
   * Shadows the field in FilterOutputStream so that all writes go straight to the target stream.
   */
  private Cipher cipher;
  private OutputStream out;
  private int blockSize = 0;
  private byte buffer[];
  /**
   * Byte 0 of the buffer always holds the 'Z' marker, so payload starts at 1 and every reset
   * returns to 1.
   */
  private int bufPos = 1;
  private byte[] block;

  /**
   * Create a new a filtering output stream.
   *
   * @param out file output stream
   * @param cipher cipher
   * @param blockSize block size
   */
  public EncryptingOutputStream(OutputStream out, Cipher cipher, int blockSize)
  {
    super(out);
    this.out = out;
    this.cipher = cipher;
    this.blockSize = blockSize;
    this.buffer = new byte[blockSize];
    // The first byte of each block is the padding marker 'Z'
    buffer[0] = (byte)('Z');
    bufPos = 1;
  }

  /**
   * Create a new a filtering output stream.
   *
   * @param out file output stream
   * @param modulus modulus
   * @param exp exponent
   */
  public EncryptingOutputStream(OutputStream out, BigInteger modulus, BigInteger exp)
  {
    super(out);
    this.out = out;
    this.cipher = new RsaCipher(modulus, exp);
    // One byte shorter than the modulus, so a block as an integer stays below it. A 1024-bit
    // modulus gives 127-byte blocks: the marker plus 126 payload bytes.
    this.blockSize = ((modulus.bitLength() + 7) / 8) - 1;
    this.buffer = new byte[blockSize];
    buffer[0] = (byte)('Z');
    bufPos = 1;
  }

  /**
   * Don't encrypt data.
   *
   * @param out output stream
   */
  protected EncryptingOutputStream(OutputStream out)
  {
    super(out);
    this.out = out;
    this.cipher = new PlainCipher();
    // One byte shorter than the 512-byte blocks that the plain DecryptingInputStream reads, as
    // writeBlock writes blockSize + 1 bytes.
    this.blockSize = 511;
    this.buffer = new byte[blockSize];
    buffer[0] = (byte)('Z');
    this.bufPos = 1;
  }

  /**
   * Writes each cipher block as exactly blockSize + 1 bytes. With blockSize 127 the output is 128
   * bytes: a 129-byte result loses its leading zero sign byte, and a 126-byte result gets 2 zero
   * bytes in front.
   */
  private void writeBlock() throws IOException
  {
    int i = 0;
    int sz = this.blockSize + 1;
    while ((this.block.length > sz) && (this.block[i] == 0)) ++i;
    if ((this.block.length - i) > sz) throw new IOException("Data mangling failed: block too big " + (this.block.length - i) + "/" + sz);
    while ((this.block.length - i) < sz)
    {
      this.out.write(0);
      --sz;
    }
    this.out.write(this.block, i, sz);
    // Cleared so that close does not write the same block again.
    this.block = null;
  }

  @Override
  public void write(int b) throws IOException
  {
    buffer[bufPos++] = (byte)b;
    // A full block has blockSize bytes including the marker. Resetting to 1 keeps the marker for
    // the next block.
    if (bufPos == blockSize)
    {
      try
      {
        this.block = cipher.process(this.buffer);
      }
      catch (CipherException e) { throw new IOException(e.getMessage()); }
      if (this.block != null) writeBlock();
      bufPos = 1;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write(byte[] b) throws IOException
  {
    if (b == null) return;
    write(b, 0, b.length);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    if (b == null) return;
    if ((off + len) > b.length) throw new ArrayIndexOutOfBoundsException("Invalid length specified.");
    // Strict < means data that exactly completes a block takes the loop below, so the block is
    // processed at once.
    if ((this.bufPos + len) < this.buffer.length)
    {
      System.arraycopy(b, off, this.buffer, this.bufPos, len);
      this.bufPos += len;
      return;
    }
    int pos = off;
    int max = off + len;
    int sz = this.buffer.length - this.bufPos;
    while (pos < max)
    {
      System.arraycopy(b, pos, this.buffer, this.bufPos, sz);
      if (this.bufPos + sz == this.buffer.length)
      {
        try
        {
          this.block = cipher.process(this.buffer);
        }
        catch (CipherException e) { throw new IOException(e.getMessage()); }
        if (this.block != null) writeBlock();
        pos += sz;
        sz = max - pos;
        // Later chunks are capped at buffer.length - 1 because byte 0 is taken by the marker.
        if (sz >= this.buffer.length) sz = this.buffer.length - 1;
        this.bufPos = 1;
      }
      else
      {
        this.bufPos += sz;
        pos += sz;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void flush() throws IOException
  {
    this.out.flush();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() throws IOException
  {
    // The target is closed even if the last block or flush throws.
    try
    {
      if (this.bufPos > 1)
      {
        try
        {
          // The final partial block keeps its marker and is shorter than a full one. writeBlock
          // still pads its output to full size.
          this.block = cipher.processRange(this.buffer, 0, this.bufPos);
        }
        catch (CipherException e) { throw new IOException(e.getMessage()); }
      }
      if (this.block != null)
      {
        writeBlock();
        this.bufPos = 1;
      }
      flush();
    }
    finally
    {
      this.out.close();
    }
  }

}
