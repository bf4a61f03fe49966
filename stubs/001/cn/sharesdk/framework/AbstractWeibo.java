// Stand-in for the host framework's platform base of part 001, which is not to be had: dev info,
// the db, the app's calls (authorize, share, showUser), the replay after login, and the listener
// that passes results through the part's conversion hooks to the app.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public abstract class AbstractWeibo {
	private static final HashMap<String, String> devInfo = new HashMap<String, String>();

	protected final WeiboDb a;
	protected final Context b;
	protected final WeiboActionListener c;
	private WeiboActionListener appListener;

	/** The app hands over the platform's ConsumerKey, ConsumerSecret and RedirectUri. */
	public static void setDevInfo(String platform, String key, String value) {
		devInfo.put(platform + "." + key, value);
	}

	public AbstractWeibo(Context context) {
		b = context;
		a = new WeiboDb(context, getName());
		c = new HostListener();
		a();
	}

	public abstract int getPlatformId();

	public abstract String getName();

	public abstract int getVersion();

	/** Reads the dev info. */
	protected abstract void a();

	/** Logs in. */
	protected abstract void b();

	/** True with a valid token; otherwise logs in and replays the action afterwards. */
	protected abstract boolean a(int action, Object extra);

	protected abstract void a(ShareParams params);

	protected abstract void a(String accessToken);

	protected abstract void a(int actionId, int functionId, String shareInfo);

	protected abstract void b(String followName);

	protected abstract void b(int actionId, int functionId, String followName);

	/** Converts a user info result. */
	protected abstract HashMap a(HashMap data);

	/** Converts a share result. */
	protected abstract HashMap b(HashMap data);

	protected String c(String key) {
		return devInfo.get(getName() + "." + key);
	}

	public boolean isValid() {
		return a.isValid();
	}

	public void setWeiboActionListener(WeiboActionListener listener) {
		appListener = listener;
	}

	public void authorize() {
		b();
	}

	public void share(ShareParams params) {
		if (a(9, params)) {
			a(params);
		}
	}

	public void showUser(String screenName) {
		if (a(8, screenName)) {
			b(screenName);
		}
	}

	/** Runs the action that waited for the login. */
	protected void b(int action, Object extra) {
		if (action == 9) {
			a((ShareParams) extra);
		} else if (action == 8) {
			b((String) extra);
		} else {
			c.onComplete(this, 1, null);
		}
	}

	public static class ShareParams {
		public String text;
	}

	private final class HostListener implements WeiboActionListener {
		public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
			if (action == 9) {
				Log.d("host", getName() + " share " + b(res));
			} else if (action == 8) {
				Log.d("host", getName() + " user " + a(res));
			}
			if (appListener != null) {
				appListener.onComplete(weibo, action, res);
			}
		}

		public void onError(AbstractWeibo weibo, int action, Throwable t) {
			if (appListener != null) {
				appListener.onError(weibo, action, t);
			}
		}

		public void onCancel(AbstractWeibo weibo, int action) {
			if (appListener != null) {
				appListener.onCancel(weibo, action);
			}
		}
	}
}
