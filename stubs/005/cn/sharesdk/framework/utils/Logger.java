// Stand-in for the host framework's logger of part 005: writes to android.util.Log.
package cn.sharesdk.framework.utils;

import android.util.Log;

public class Logger {
	public static void debug(String format, Object... args) {
		Log.d("host", String.format(format, args));
	}

	public static void debug(Throwable t) {
		Log.d("host", String.valueOf(t), t);
	}
}
