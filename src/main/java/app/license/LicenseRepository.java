/*
 * Keeps an in-memory array of licenses tied to one file and moves it to and from that file. save
 * writes a license count, then a length-prefixed byte block per license from SignalCodec,
 * gzip-compressed and passed through XorOutputStream. load undoes the layers in reverse order
 * (XorInputStream, gzip, DataInputStream) and rebuilds the array through SignalCodec. contains,
 * add and removeById treat the serial number as a license's identity. Every public method other
 * than the constructor is synchronized on the instance, and edits reach the file only when save is
 * called.
 */
package app.license;

import app.license.codec.XorInputStream;
import app.license.codec.XorOutputStream;
import app.license2.License;
import app.license2.SignalCodec;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stores licenses in a file.
 *
 */
public final class LicenseRepository
{

  private File file;
  /**
   * Null until load or add assigns it; every reader treats null like an empty array.
   */
  private License[] licenses;

  public LicenseRepository(File file)
  {
    this.file = file;
  }

  public synchronized void load() throws IOException
  {
    FileInputStream fin = null;
    XorInputStream xin = null;
    GZIPInputStream zin = null;
    DataInputStream din = null;
    try
    {
      // A missing file is not an error: the repository simply starts empty.
      try { fin = new FileInputStream(file); } catch (FileNotFoundException e)
      {
        licenses = new License[0];
        return;
      }
      xin = new XorInputStream(fin);
      zin = new GZIPInputStream(xin);
      din = new DataInputStream(zin);
      int len;
      // A stream too short to hold the count leaves the repository empty but still reports the
      // failure.
      try { len = din.readInt(); } catch (IOException e) { licenses = new License[0]; throw e; }
      // Sanity check on the license count.
      if (len > 1000) throw new IOException("License repository contains too many licenses.");
      if (len < 0) throw new IOException("License repository contains an invalid license count.");
      // All blocks are read before any is decoded, so a truncated stream fails the whole load and
      // the licenses held before the call stay in place.
      byte[][] blocks = new byte[len][];
      for (int i = 0; i<blocks.length; i++)
      {
        // Each block is an int length followed by that many bytes.
        blocks[i] = readBlock(din, din.readInt());
      }
      ArrayList ll = new ArrayList();
      for (int i = 0; i<blocks.length; i++)
      {
        byte[] block = blocks[i];
        License lic = null;
        // A block SignalCodec cannot decode is dropped, so the array can end up shorter than the
        // stored count.
        try { lic = SignalCodec.readSignal(block); }
        catch (IOException e) { lic = null; }
        if (lic != null) ll.add(lic);
      }
      this.licenses = (License[])ll.toArray(new License[ll.size()]);
    }
    finally
    {
      try { din.close(); } catch (Exception e) { }
      try { zin.close(); } catch (Exception e) { }
      try { xin.close(); } catch (Exception e) { }
      try { fin.close(); } catch (Exception e) { }
    }
  }

  private static byte[] readBlock(DataInputStream din, int size) throws IOException
  {
    if (size < 0) throw new IOException("License repository contains an invalid block size.");
    // The initial capacity is capped so a large claimed size allocates nothing up front; memory
    // grows only as bytes actually arrive.
    ByteArrayOutputStream bout = new ByteArrayOutputStream(Math.min(size, 8192));
    byte[] buf = new byte[8192];
    int rem = size;
    while (rem > 0)
    {
      // read may return fewer bytes than asked, so the loop runs until size bytes are in; e.g.
      // size 10000 takes at least two reads, 8192 then 1808.
      int n = din.read(buf, 0, Math.min(rem, buf.length));
      // End of stream before size bytes means the block is truncated.
      if (n < 0) throw new EOFException();
      bout.write(buf, 0, n);
      rem -= n;
    }
    return bout.toByteArray();
  }

  /**
   * Save licenses to the file, or delete the file if there are none.
   */
  public synchronized void save() throws IOException
  {
    License[] rep = this.licenses;
    int cnt = 0;
    // Only non-null entries are counted; this count becomes the file header.
    for (int i = 0; (rep != null) && (i < rep.length); i++) if (rep[i] != null) ++cnt;
    if (cnt == 0)
    {
      // With nothing to store the file is removed instead of written empty, so a later load finds
      // no file and starts empty.
      this.file.delete();
      return;
    }
    FileOutputStream fout = null;
    XorOutputStream xout = null;
    DeflaterOutputStream zout = null;
    DataOutputStream dout = null;
    try
    {
      // Before the file exists, its parent directory is created, and a plain file standing where
      // that directory should be is deleted first.
      if (!this.file.exists() || !this.file.isFile())
      {
        File f = this.file.getParentFile();
        if (!f.exists()) f.mkdirs(); else if (!f.isDirectory())
        {
          f.delete();
          f.mkdirs();
        }
      }
      fout = new FileOutputStream(this.file);
      xout = new XorOutputStream(fout);
      // The layers mirror load: data goes through DataOutputStream, gzip, XorOutputStream, then
      // the file.
      zout = new GZIPOutputStream(xout);
      dout = new DataOutputStream(zout);
      dout.writeInt(cnt);
      for (int i = 0; i < rep.length; i++)
      {
        License lic = rep[i];
        if (lic == null) continue;
        byte[] data = SignalCodec.signalToBytes(lic);
        if (data == null) continue;
        dout.writeInt(data.length);
        dout.write(data);
      }
    }
    finally
    {
      // Closing the outermost stream first lets gzip write its trailer before the lower streams
      // close; each close is guarded so one failure does not skip the rest.
      try { dout.close(); } catch (Exception e) { }
      try { zout.close(); } catch (Exception e) { }
      try { xout.close(); } catch (Exception e) { }
      try { fout.close(); } catch (Exception e) { }
    }
  }

  /**
   * Get licenses in repository.
   *
   * @return copy of the array of licenses
   */
  public synchronized License[] getLicenses()
  {
    if (this.licenses == null) return new License[0];
    // A shallow copy: callers cannot replace entries in the repository, but the License objects
    // are shared.
    return this.licenses.clone();
  }

  /**
   * Check existence of an equivalent license.
   *
   * @param lic license
   */
  public synchronized boolean contains(License lic)
  {
    if (lic == null) return false;
    if ((this.licenses == null) || (this.licenses.length == 0)) return false;
    // A license without a serial number never matches anything.
    if (lic.getSerialNumber() == null) return false;
    BigInteger s = lic.getSerialNumber();
    for (int i = 0; i < this.licenses.length; i++)
    {
      lic = this.licenses[i];
      if (lic == null) continue;
      if (s.equals(lic.getSerialNumber())) return true;
    }
    return false;
  }

  /**
   * Add license, if an equivalent does not already exist.
   *
   * @param lic license to add
   */
  public synchronized void add(License lic)
  {
    if (lic == null) return;
    // The first license is stored without the serial-number checks below.
    if ((this.licenses == null) || (this.licenses.length == 0))
    {
      this.licenses = new License[] { lic };
      return;
    }
    // The cap of 1000 matches the count load accepts, so a saved repository can be read back.
    if (this.licenses.length >= 1000) throw new ArrayIndexOutOfBoundsException("Too many licenses in repository.");
    BigInteger s = lic.getSerialNumber();
    // Without a serial number duplicates cannot be detected, so such a license is ignored.
    if (s == null) return;
    // Look for duplicate licenses.
    for (int i = 0; i < this.licenses.length; i++)
    {
      License l2 = this.licenses[i];
      if (l2 == null) continue;
      if (s.equals(l2.getSerialNumber())) return;
    }
    License[] r2 = new License[this.licenses.length + 1];
    System.arraycopy(this.licenses, 0, r2, 0, this.licenses.length);
    r2[this.licenses.length] = lic;
    this.licenses = r2;
  }

  public synchronized void removeAt(int idx)
  {
    if (this.licenses == null) return;
    if ((idx < 0) || (idx >= this.licenses.length)) return;
    License[] r2 = this.licenses;
    // Example: removing index 2 of 5 copies entries 0 and 1, then shifts entries 3 and 4 to
    // positions 2 and 3 of the new four-entry array.
    this.licenses = new License[this.licenses.length - 1];
    System.arraycopy(r2, 0, this.licenses, 0, idx);
    System.arraycopy(r2, idx + 1, this.licenses, idx, this.licenses.length - idx);
  }

  /**
   * Remove license with specific serial.
   *
   * @param sernum serial number
   */
  public synchronized void removeById(BigInteger sernum)
  {
    if (sernum == null) return;
    if ((this.licenses == null) || (this.licenses.length == 0)) return;
    // Only the first match is removed; add keeps serial numbers unique.
    for (int i = 0; i < this.licenses.length; i++) if (sernum.equals(this.licenses[i].getSerialNumber()))
    {
      removeAt(i);
      return;
    }
  }

}
