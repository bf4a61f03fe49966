// Stand-in for the host framework's entry point of part 005: only its API event log, to
// android.util.Log.
package cn.sharesdk.framework;

import android.util.Log;

public class ShareSDK {
	public static void logApiEvent(String path, int platformId) {
		Log.d("host", "api " + path + " of platform " + platformId);
	}
}
