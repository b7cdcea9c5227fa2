package app.license.ui;

import java.math.BigInteger;

/**
 * Formats license keys (serial numbers) into a hex string with groups of four digits.
 * 
 * 
 */
public class LicenseKeyFormatter
{
	/**
	 * Size of the groups (in number of characters).
	 */
	private final static int groupSize = 4;
	
	/**
	 * Private constructor.
	 */
	private LicenseKeyFormatter()
	{}
	
	/**
	 * Formats the given key to a hex string with groups of 4 characters.
	 * @param key The key to format
	 * @return A formatted key
	 */
	public final static String format(BigInteger key)
	{
		// A null key gives an empty string.
		if(key == null)
			return "";
		
		/* Translate to upper case HEX */
		String keyStr = key.toString(16).toUpperCase();
		
		/* Pad with zeros to fill whole groups */
		while((keyStr.length() %  groupSize) != 0)
			keyStr = "0" + keyStr;
		
		/* Creating groups of 4 characters */
		int idx = keyStr.length();
		
		String retVal = "";
		
		while(idx > 0)
		{
			if(retVal.length() != 0)
				retVal = "-" + retVal;
			// Groups are cut from the right end after left zero-padding. Example: 0x12345 becomes
			// "12345", then "00012345", then "0001-2345". Zero becomes "0000".
			retVal = keyStr.substring(idx - groupSize,idx) + retVal;
			idx -= groupSize;
		}
		
		return retVal;
	}
}
