// Stand-in for the host framework's platform base of part 003, which is not to be had: dev info,
// the db, the app's calls (login, share, showUser), the replay after login, and the listener that
// builds the share record and passes results on to the app.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.statistics.ShareEvent;

import java.util.HashMap;

public abstract class AbstractWeibo {
	private static final HashMap<String, String> devInfo = new HashMap<String, String>();

	protected final Context context;
	protected final WeiboDb db;
	protected final WeiboActionListener listener;
	private WeiboActionListener appListener;
	private int pendingAction = 1;
	private Object pendingExtra;

	/** The app hands over the platform's ConsumerKey, ConsumerSecret and RedirectUri. */
	public static void setDevInfo(String platform, String key, String value) {
		devInfo.put(platform + "." + key, value);
	}

	public AbstractWeibo(Context context) {
		this.context = context;
		db = new WeiboDb(context, getName());
		listener = new HostListener();
		initDevInfo(getName());
	}

	public abstract int getPlatformId();

	public abstract String getName();

	public abstract int getVersion();

	protected abstract void initDevInfo(String platformName);

	protected abstract void authorize();

	/** True with a valid token; otherwise logs in and replays the action afterwards. */
	protected abstract boolean refreshToken(int action, Object extra);

	protected abstract void shareContent(ShareParams shareParams);

	protected abstract void onAuthCancel(String message);

	protected abstract void onOperationCancel(int action, int state, String message);

	protected abstract void fetchUserInfo(String screenName);

	protected abstract void onFollowCancel(int action, int state, String message);

	protected abstract ShareEvent.ShareContent buildShareData(ShareParams params, HashMap res);

	protected String getDevInfo(String key) {
		return devInfo.get(getName() + "." + key);
	}

	protected String processText(String text, boolean shorten) {
		return text;
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void setWeiboActionListener(WeiboActionListener l) {
		appListener = l;
	}

	/** The app's authorize. */
	public void login() {
		authorize();
	}

	public void share(ShareParams params) {
		if (refreshToken(9, params)) {
			shareContent(params);
		}
	}

	public void showUser(String screenName) {
		if (refreshToken(8, screenName)) {
			fetchUserInfo(screenName);
		}
	}

	/** Logs in, then runs the action. */
	protected void authorizeForAction(int action, Object extra) {
		pendingAction = action;
		pendingExtra = extra;
		authorize();
	}

	/** Runs the action that waited for the login. */
	protected void afterAuthorize(int action, Object extra) {
		action = pendingAction;
		extra = pendingExtra;
		pendingAction = 1;
		pendingExtra = null;
		if (action == 9) {
			shareContent((ShareParams) extra);
		} else if (action == 8) {
			fetchUserInfo((String) extra);
		} else {
			listener.onComplete(this, 1, null);
		}
	}

	public static class ShareParams {
		public String text;
		public String imagePath;
	}

	private final class HostListener implements WeiboActionListener {
		public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
			if (action == 9) {
				ShareEvent.ShareContent data = buildShareData((ShareParams) res.get("ShareParams"), res);
				Log.d("host", getName() + " share " + data.weiboId + " " + data.text + " " + data.urls);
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
