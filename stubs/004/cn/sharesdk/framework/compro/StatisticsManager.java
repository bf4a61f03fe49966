// Stand-in for the host framework's statistics of part 004: writes each record to android.util.Log.
package cn.sharesdk.framework.compro;

import android.content.Context;
import android.util.Log;

public class StatisticsManager {
	private static StatisticsManager instance;

	public static synchronized StatisticsManager getInstance(Context context) {
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	public void addRecord(ApiCallRecord record) {
		Log.d("host", "api " + record.path + " of platform " + record.platformId);
	}
}
