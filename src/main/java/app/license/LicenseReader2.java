/*
 * Pulls licenses out of text in which each entry's payload sits between a begin-marker line and an
 * end-marker line. readLicenses first collects the raw text of each complete block. For each block
 * it strips whitespace, rejects it if any character falls outside the Base64 alphabet,
 * Base64-decodes it, applies a running XOR, gunzips the result and passes the bytes to
 * SignalCodec. A block that fails any of these steps is skipped, so the result holds only the
 * entries that decoded fully.
 */
package app.license;

import app.license.codec.Base64;
import app.license2.License;
import app.license2.SignalCodec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

public class LicenseReader2 {

	public static final String beginMarker = "----- BEGIN LICENSE ENTRY -----";
	public static final String endMarker = "----- .END. LICENSE ENTRY -----";

	protected LicenseReader2() {
	}

	public static License[] readLicenses(InputStream s) throws IOException {
		return readLicenses(new InputStreamReader(s));
	}

	public static License[] readLicenses(Reader r) throws IOException {
		return readLicenses(new BufferedReader(r));
	}

	public static License[] readLicenses(BufferedReader in) throws IOException {
		String line = null;

		java.util.ArrayList d = new java.util.ArrayList();
		line = in.readLine();
		while (line != null) {
			// The begin marker may follow other text on its line, but the end marker must match a
			// whole line exactly.
			if (line.trim().endsWith(beginMarker)) {
				String data = "";
				line = in.readLine();
				while (line != null && !line.equals(endMarker)) {
					data = data + line;
					line = in.readLine();
				}
				// If input ends before the end marker, the unfinished block is dropped.
				if (line != null && line.startsWith(endMarker)) {
					d.add(data);
				}
			} else {
				line = in.readLine();
			}
		}

		java.util.ArrayList res = new java.util.ArrayList();
		for (Iterator i = d.iterator(); i.hasNext();) {
			StringBuffer b = new StringBuffer();
			StringTokenizer tok = new StringTokenizer((String) i.next(), " \t\r\n\f");
			while (tok.hasMoreTokens())
				b.append(tok.nextToken());

			String chunk = b.toString();
			// Do some basic filtering...
			char c[] = chunk.toCharArray();
			for (int idx = 0; idx < c.length; idx++) {
				if (((c[idx]) < 'A' || (c[idx]) > 'Z') && ((c[idx]) < 'a' || (c[idx]) > 'z') && ((c[idx]) < '0' || (c[idx]) > '9')
						&& (c[idx]) != '=' && (c[idx]) != '+' && (c[idx]) != '/') {
					chunk = null;
					break;
				}
			}

			if (chunk != null) {
				byte bytes[] = Base64.decode(chunk);
				byte lastBy = 0;
				// Each byte becomes the XOR of itself and every earlier byte, so 01 02 04 becomes
				// 01 03 07.
				for (int j = 0; j < bytes.length; j++) {
					lastBy = (byte) (lastBy ^ bytes[j]);
					bytes[j] = lastBy;
				}

				InputStream bin;
				try {
					// A bad GZIP header or a read error partway through skips only this entry.
					bin = new GZIPInputStream(new ByteArrayInputStream(bytes));
				} catch (IOException unused) {
					continue;
				}

				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte ds[] = new byte[1024];
				int read = 0;
				try {
					read = bin.read(ds);
					while (read > 0) {
						bout.write(ds, 0, read);
						read = bin.read(ds);
					}
				} catch (IOException unused) {
					continue;
				}

				License lic = null;

				try {
					// A SignalCodec failure is treated like a null result, and the entry is left
					// out.
					lic = SignalCodec.readSignal(bout.toByteArray());
				} catch (IOException unused) {
					lic = null;
				}

				if (lic != null) {
					res.add(lic);
				}
			}
		}
		return (License[]) res.toArray(new License[res.size()]);
	}
}
