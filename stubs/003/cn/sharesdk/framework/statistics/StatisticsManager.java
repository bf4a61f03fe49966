// Stand-in for the host framework's statistics of part 003: writes each event to android.util.Log.
package cn.sharesdk.framework.statistics;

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

	public void sendEvent(ApiEvent event) {
		Log.d("host", "api " + event.apiPath + " of platform " + event.platformId);
	}
}
