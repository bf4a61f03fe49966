// Stand-in for the host framework's utilities of part 005: only the date parser.
package cn.sharesdk.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class R {
	/** Milliseconds of a date such as "Sun Dec 13 04:01:22 +0000 2026"; 0 when it won't parse. */
	public static long parseTwitterDate(String date) {
		try {
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
