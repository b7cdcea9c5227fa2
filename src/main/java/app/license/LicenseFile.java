/*
 * Caches the license entries parsed from one file and rereads the file only when its modification
 * time differs from the one last seen. getEntries runs load and stores any IOException in a field
 * that getError returns instead of throwing it. Callers therefore always get the last entries that
 * loaded, or an empty array if none ever did.
 */
package app.license;

import app.license2.License;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class LicenseFile extends LicenseReader2 {

	private File file;
	private Exception error = null;
	private License entries[] = null;

	private long lastModified = 0;

	public LicenseFile(File path) {
		this.file = path;
	}

	public LicenseFile(String path) {
		this(new File(path));
	}

	public LicenseFile(String dir, String name) {
		this(new File(dir, name));
	}

	public LicenseFile(File dir, String name) {
		this(new File(dir, name));
	}

	public License[] getEntries() {
		try {
			load();
		} catch (IOException error) {
			this.error = error;
		}
		// load sets entries to a non-null array before it can throw, so this never returns null,
		// and the clone keeps callers from changing the cache.
		return entries.clone();
	}

	private void load() throws IOException {
		this.error = null;
		if (entries == null) {
			entries = new License[0];
		}

		if (file == null) {
			throw new IOException("No file specified.");
		} else if (!(file.exists() && file.isFile())) {
			throw new FileNotFoundException(file.toString());
		}

		// Reload only when the modification time is unknown or has changed
		long lm = file.lastModified();
		// File.lastModified gives 0 when the time can't be read, so that case rereads on every
		// call; a stored 1000 against a current 2000 also rereads.
		if (lm == 0 || lm != lastModified) {
			lastModified = lm;
			InputStream in = null;

			try {
				in = new FileInputStream(file);
			} catch (IOException ex) {
				throw ex;
			}

			try {
				entries = LicenseFile.readLicenses(in);
			} catch (IOException ex) {
				throw ex;
			} finally {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	public Exception getError() {
		return error;
	}
}
