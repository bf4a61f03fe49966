// Stand-in for the host framework's platform base of part 002, which is not to be had: dev info,
// the db, the app's calls (authorize, share, showUser), the replay after login, and the listener
// that passes results through the part's conversion hooks to the app.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public abstract class AbstractWeibo {
	private static final HashMap<String, String> devInfo = new HashMap<String, String>();

	public final WeiboDb a;
	public final Context b;
	public final WeiboActionListener c;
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

	/** Posts a status (action 3). */
	protected abstract void a(String content);

	/** Posts a status with an image (action 4). */
	protected abstract void a(String content, String imagePath);

	protected abstract void b(String id);

	protected abstract void a(int action, int page, String cursor);

	/** Reads a user, the signed-in one for null. */
	protected abstract void c(String id);

	/** Converts a user info result. */
	protected abstract HashMap a(HashMap data);

	/** Converts a share result. */
	protected abstract HashMap b(HashMap data);

	protected String d(String key) {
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

	/** Posts the text, with the image at imagePath unless it is null. */
	public void share(String text, String imagePath) {
		int action = imagePath == null ? 3 : 4;
		String[] content = {text, imagePath};
		if (a(action, content)) {
			c(action, content);
		}
	}

	public void showUser(String screenName) {
		if (a(8, screenName)) {
			c(screenName);
		}
	}

	/** Runs the action that waited for the login. */
	public void c(int action, Object extra) {
		if (action == 3) {
			a(((String[]) extra)[0]);
		} else if (action == 4) {
			a(((String[]) extra)[0], ((String[]) extra)[1]);
		} else if (action == 8) {
			c((String) extra);
		} else {
			c.onComplete(this, 1, null);
		}
	}

	private final class HostListener implements WeiboActionListener {
		public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
			if (action == 3 || action == 4) {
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
