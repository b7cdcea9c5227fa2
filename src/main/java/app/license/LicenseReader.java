package app.license;

import app.license2.License;
import app.license2.SignalCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/**
 * Extracts licenses from a license file.
 * <p>
 * First, finds a fixed marker that is in the file, followed by an XOR obfuscated stream
 * encoded in GZip, which contains a variable number of licenses.
 * <p>
 * Bytes that cannot be parsed as a license are skipped, and whatever was read is returned.
 *
 */
public class LicenseReader
{

  private final static byte[] marker = new byte[] { 0x0D, 0x0A, 0x63, 0x5F, 0x14, 0x10, 0x44, 0x26, 0x5C, 0x4E, 0x7A, 0x49, 0x33, 0x3E, 0x3A, 0x17, 0x0D, 0x35, 0x3C, 0x06, 0x66, 0x3B, 0x79, 0x4E, 0x6A, 0x0A, 0x4D, 0x75, 0x1F, 0x76, 0x1E, 0x1B, 0x04, 0x38, 0x04, 0x24, 0x24, 0x7D, 0x58, 0x49, 0x5C, 0x01, 0x38, 0x6B, 0x03, 0x4D, 0x20, 0x6A, 0x1F, 0x02, 0x35, 0x57, 0x6A, 0x70, 0x74, 0x4B, 0x54, 0x3F, 0x1F, 0x75, 0x52, 0x18, 0x41, 0x05, 0x0D, 0x57, 0x73, 0x2D, 0x06, 0x07, 0x66, 0x21, 0x26, 0x76, 0x24, 0x17, 0x24, 0x78, 0x0D, 0x0A };

  /**
   * Get marker.
   *
   * @return marker
   */
  public final static byte[] getMarker()
  {
    return (byte[])LicenseReader.marker.clone();
  }

  private LicenseReader()
  {
  }

  /**
   * Read licenses from an InputStream, seeking for the marker.
   *
   * @param in input stream
   * @return array of licenses. May be empty, but not null.
   */
  public static License[] readLicenses(InputStream in) throws IOException
  {
    ByteArrayOutputStream fBuf = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int sz;
    sz = in.read(buffer);
    while (sz > 0)
    {
      fBuf.write(buffer, 0, sz);
      sz = in.read(buffer);
    }
    // Seek the marker
    byte[] licBuf = fBuf.toByteArray();
    int markerPos = -1;
    // The bound requires at least one byte after the marker. The first and last bytes are compared
    // before the full marker check.
    for (int i = 0; i < licBuf.length - LicenseReader.marker.length; ++i)
    {
      if (licBuf[i] != LicenseReader.marker[0]) continue;
      if (licBuf[i + LicenseReader.marker.length - 1] != LicenseReader.marker[LicenseReader.marker.length - 1]) continue;
      byte[] m2 = new byte[LicenseReader.marker.length];
      System.arraycopy(licBuf, i, m2, 0, m2.length);
      if (Arrays.equals(m2, LicenseReader.marker))
      {
        // Located the marker
        markerPos = i + LicenseReader.marker.length;
        break;
      }
    }
    if (markerPos < 0) return new License[0];
    /*
     * Now licBuf contains data after the marker. De-obfuscate the data using the XOR method,
     * chaining on the previously decoded byte.
     */
    byte lastByte = 0;
    for (int i = markerPos; i < licBuf.length; ++i)
    {
      licBuf[i] ^= lastByte;
      lastByte = licBuf[i];
    }
    /*
     * Then unzip the data, reusing a buffer.
     */
    ByteArrayInputStream bin = new ByteArrayInputStream(licBuf, markerPos, licBuf.length);
    GZIPInputStream gin = null;
    fBuf = new ByteArrayOutputStream();
    try
    {
      gin = new GZIPInputStream(bin);
      sz = gin.read(buffer);
      while (sz > 0)
      {
        fBuf.write(buffer, 0, sz);
        sz = gin.read(buffer);
      }
    }
    catch (IOException e) { return new License[0]; }
    finally { try { gin.close(); } catch (Exception e) { } }
    /*
     * Finally, parse the result.
     */
    licBuf = fBuf.toByteArray();
    int offset = 0;
    ArrayList lics = new ArrayList();
    while (offset < licBuf.length)
    {
      License lic = null;
      // On a parse failure the scan moves forward one byte and tries again. After a success it
      // jumps by the entry's size, which must be positive for the loop to advance.
      try { lic = SignalCodec.readSignal(licBuf, offset); } catch (IOException e) { ++offset; continue; }
      lics.add(lic);
      offset += SignalCodec.sizeOfSignal(lic);
    }
    return (License[])lics.toArray(new License[lics.size()]);
  }

}
