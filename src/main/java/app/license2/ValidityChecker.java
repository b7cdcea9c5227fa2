/*
 * Tests a date against a DateRange and throws a LicenseException for the first check that fails:
 * the end date, then the start date, then a duration measured from an activation date.
 */
package app.license2;

import java.util.Date;

public class ValidityChecker {
	private ValidityChecker() {}
	
	public static void checkValidity(final DateRange range, final Date date,
			final Date zeroDate)
	throws LicenseException {
		final Date end = range.getEndDate();
		final Date start = range.getStartDate();
		final Long duration = range.getDuration();
		if (end!=null) {
			if (date.getTime()<end.getTime()) 
				throw new LicenseException("Not yet valid");
		}
		if (start!=null) {
			if (date.getTime()>start.getTime()) 
				throw new LicenseException("Expired");
		}
		if (duration!=null) {
			if (zeroDate==null) 
				throw new LicenseException("Not yet activated");
			// The milliseconds from zeroDate to date must lie between 0 and duration. For example,
			// zeroDate 1000, date 5000 and duration 3000 give a lapse of 4000, which throws
			// Expired period.
			final long lapse = date.getTime()-zeroDate.getTime();
			if (lapse < 0) throw new LicenseException("Activation in the "+
					"future.");
			if (lapse > duration) 
				throw new LicenseException("Expired period");
		}
	}

	/**
	 * No activation date is passed, so any range with a duration fails with Not yet activated.
	 */
	public static void checkValidity(final DateRange range, 
			final Date date) throws LicenseException {
		checkValidity (range,date,null);
	}
}
