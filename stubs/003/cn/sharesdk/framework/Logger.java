// Stand-in for the host framework's logger of part 003: writes to android.util.Log.
package cn.sharesdk.framework;

import android.util.Log;

public class Logger {
	public static void log(String format, Object... args) {
		Log.d("host", String.format(format, args));
	}
}
