// Stand-in for the host framework's platform base of part 005, which is not to be had: dev info,
// the db, the app's calls (authorize, share, showUser, request), the replay after login, and the
// listener that builds the share record and passes results on to the app.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.statistics.data.ShareEvent;

import java.util.HashMap;

public abstract class Platform {
	private static final HashMap<String, String> devinfo = new HashMap<String, String>();

	private final Context context;
	protected final WeiboDb db;
	protected final PlatformActionListener listener;
	private PlatformActionListener appListener;
	private int pendingAction = 1;
	private Object pendingExtra;

	/** The app hands over the platform's ConsumerKey and RedirectUri. */
	public static void setDevinfo(String platform, String key, String value) {
		devinfo.put(platform + "." + key, value);
	}

	public Platform(Context context) {
		this.context = context;
		db = new WeiboDb(context, getName());
		listener = new HostListener();
		initDevinfo(null);
		initConfig();
	}

	public abstract int getPlatformId();

	public abstract String getName();

	public abstract int getVersion();

	protected abstract void initDevinfo(String networkDevinfo);

	protected abstract void initConfig();

	protected abstract void doAuthorize(String[] permissions);

	/** True with a valid token; otherwise logs in and replays the action afterwards. */
	protected abstract boolean followUser(int action, Object extra);

	protected abstract void doShare(ShareParams sp);

	protected abstract void cancelShare(String reqID);

	protected abstract void cancelFollow(int action, int userID, String screenName);

	protected abstract void doGetUserInfo(String userId);

	protected abstract void cancelAuthorize(int action, int code, String reqID);

	protected abstract ShareEvent.Content buildShareData(ShareParams sp, HashMap<String, Object> response);

	protected abstract void doRequest(String url, String method, int action,
			HashMap<String, Object> params, HashMap<String, String> headers);

	public Context getContext() {
		return context;
	}

	protected String getDevinfo(String key) {
		return devinfo.get(getName() + "." + key);
	}

	/** No network config here: the local dev info. */
	protected String getNetworkDevinfo(String networkKey, String localKey) {
		return getDevinfo(localKey);
	}

	protected String getShortLintk(String text, boolean shorten) {
		return text;
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		appListener = l;
	}

	public void authorize() {
		doAuthorize(null);
	}

	public void share(ShareParams sp) {
		if (followUser(9, sp)) {
			doShare(sp);
		}
	}

	public void showUser(String userId) {
		if (followUser(8, userId)) {
			doGetUserInfo(userId);
		}
	}

	/** The app's raw API request; its result is reported under action. */
	public void request(String url, String method, int action, HashMap<String, Object> params,
			HashMap<String, String> headers) {
		Object[] request = {url, method, params, headers};
		if (followUser(action, request)) {
			run(action, request);
		}
	}

	/** Logs in, then runs the action. */
	protected void requestAuthorize(int action, Object extra) {
		pendingAction = action;
		pendingExtra = extra;
		doAuthorize(null);
	}

	/** Runs the action that waited for the login. */
	protected void afterAuthorize(int action, Object extra) {
		action = pendingAction;
		extra = pendingExtra;
		pendingAction = 1;
		pendingExtra = null;
		run(action, extra);
	}

	@SuppressWarnings("unchecked")
	private void run(int action, Object extra) {
		if (extra instanceof Object[]) {
			Object[] r = (Object[]) extra;
			doRequest((String) r[0], (String) r[1], action, (HashMap<String, Object>) r[2],
					(HashMap<String, String>) r[3]);
		} else if (action == 9) {
			doShare((ShareParams) extra);
		} else if (action == 8) {
			doGetUserInfo((String) extra);
		} else {
			listener.onComplete(this, 1, null);
		}
	}

	public static class ShareParams {
		public String text;
		public String imagePath;
	}

	private final class HostListener implements PlatformActionListener {
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			if (action == 9) {
				ShareEvent.Content data = buildShareData((ShareParams) res.get("ShareParams"), res);
				Log.d("host", getName() + " share " + data.id + " " + data.text + " " + data.urls);
			}
			if (appListener != null) {
				appListener.onComplete(platform, action, res);
			}
		}

		public void onError(Platform platform, int action, Throwable t) {
			if (appListener != null) {
				appListener.onError(platform, action, t);
			}
		}

		public void onCancel(Platform platform, int action) {
			if (appListener != null) {
				appListener.onCancel(platform, action);
			}
		}
	}
}
