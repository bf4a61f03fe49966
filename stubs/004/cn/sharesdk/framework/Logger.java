// Stand-in for the host framework's logger of part 004: writes to android.util.Log.
package cn.sharesdk.framework;

import android.util.Log;

public class Logger {
	public static void debug(String format, Object... args) {
		Log.d("host", String.format(format, args));
	}

	public static void error(Throwable t) {
		Log.e("host", String.valueOf(t), t);
	}
}
