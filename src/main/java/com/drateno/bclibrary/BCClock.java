/*
 * Static helpers that read the current time as milliseconds since 1970 from java.util.Date and
 * format it as a decimal string.
 */
package com.drateno.bclibrary;

import java.util.Date;

public class BCClock
{
	// Public
	///////////////////////////////////////////////////////////////////////////////////////////////

	public static long getTimeStampSince1970()
	{
		Date date = new Date();

		return date.getTime();
	}

	public static Number getTimeStampNumberSince1970()
	{
		return new Number()
		{
			public double doubleValue()
			{
				return 0;
			}

			public float floatValue()
			{
				return BCClock.getTimeStampSince1970();
			}

			public int intValue()
			{
				return 0;
			}

			public long longValue()
			{
				return 0L;
			}
		};
	}

	public static String getTimeStampStringSince1970()
	{
		// The string is built from the same long via String.valueOf, so 1500 becomes "1500" with
		// no padding or separators.
		long timeStamp = getTimeStampSince1970();

		return getTimeStampStringSince1970FromLongValue(timeStamp);
	}

	public static String getTimeStampStringSince1970FromLongValue(long longValue)
	{
		return String.valueOf(longValue);
	}
}
