/*
 * Reads one system property as a PrivilegedAction and returns null for a null name, so
 * System.getProperty is never called with null.
 */
package app.license;

import java.security.PrivilegedAction;

class SystemProperty implements PrivilegedAction {

	private String propertyName;

	public SystemProperty(String propertyName) {
		this.propertyName = propertyName;
	}

	public Object run() {
		if (propertyName == null) {
			return null;
		}
		return System.getProperty(propertyName);
	}
}
