// Stand-in for the host framework's platform db: the token, its expiry, the user id and named
// values, kept in the app's SharedPreferences for one platform.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class WeiboDb {
	private final SharedPreferences prefs;

	public WeiboDb(Context context, String platform) {
		prefs = context.getSharedPreferences("cn_sharesdk_weibodb_" + platform, Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

	public void putToken(String token) {
		put("token", token);
	}

	public String getToken() {
		return get("token");
	}

	/** Seconds from now; 0 never expires. */
	public void putExpiresIn(long expiresIn) {
		prefs.edit().putLong("expiresIn", expiresIn)
				.putLong("expiresTime", System.currentTimeMillis() + expiresIn * 1000).commit();
	}

	public void putWeiboId(String id) {
		put("weibo", id);
	}

	public void putUserId(String id) {
		put("weibo", id);
	}

	/** A non-empty token that has not expired. */
	public boolean isValid() {
		String token = getToken();
		if (token == null || token.length() == 0) {
			return false;
		}
		return prefs.getLong("expiresIn", 0) == 0
				|| prefs.getLong("expiresTime", 0) > System.currentTimeMillis();
	}
}
