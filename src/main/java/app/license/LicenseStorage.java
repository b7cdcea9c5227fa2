/*
 * Resolves two license file locations once, when the class loads. One is in a hidden directory
 * under user.home, created if missing. The other is in application.home, or in user.dir when that
 * property is absent. Each property is read as a privileged action, and a failure or missing value
 * leaves that location null. Every instance wraps both files in its own LicenseRepository.
 */
package app.license;

import java.io.File;
import java.security.AccessController;

public class LicenseStorage {

	private static File homeLicenseFile;
	private static File appLicenseFile;

	static {
		String home = null;
		SystemProperty homeProperty = new SystemProperty("user.home");
		try {
			home = (String) AccessController.doPrivileged(homeProperty);
		} catch (Exception ignore) {
		}

		if (home == null) {
			homeLicenseFile = null;
		} else {
			File softDir = new File(home, ".efficient_soft");
			softDir.mkdirs();
			homeLicenseFile = new File(softDir, ".licenses.dat");
		}

		String appHome = null;
		SystemProperty appHomeProperty = new SystemProperty("application.home");
		try {
			appHome = (String) AccessController.doPrivileged(appHomeProperty);
		} catch (Exception ignore) {
		}

		if (appHome == null) {
			SystemProperty userDir = new SystemProperty("user.dir");
			try {
				appHome = (String) AccessController.doPrivileged(userDir);
			} catch (Exception ignore) {
			}
		}

		if (appHome == null) {
			appLicenseFile = null;
		} else {
			appLicenseFile = new File(appHome, ".licenses.dat");
		}
	}

	/**
	 * Either file may be null here when its property could not be read.
	 */
	private LicenseRepository homeStore = new LicenseRepository(homeLicenseFile);
	private LicenseRepository appStore = new LicenseRepository(appLicenseFile);

	public LicenseRepository getHomeStore() {
		return homeStore;
	}

	public LicenseRepository getAppStore() {
		return appStore;
	}
}
