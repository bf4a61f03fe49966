// Stand-in for the host framework's platform base of part 004, which is not to be had: dev info,
// the db, the app's calls (login, post, showUser, callApi), the replay after login, and the
// listener that builds the share record and passes results on to the app.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.compro.ShareLog;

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
		initConfig(getName());
	}

	public abstract int getPlatformId();

	public abstract String getName();

	public abstract int getVersion();

	protected abstract void initConfig(String config);

	protected abstract void authorize();

	/** True with a valid token; otherwise logs in and replays the action afterwards. */
	protected abstract boolean refreshAuth(int action, Object customInfo);

	protected abstract void share(ShareParams sp);

	protected abstract void cancelShare(String reqID);

	protected abstract void cancelRequest(int actionFlag, int errorCode, String reqID);

	protected abstract void getUserInfo(String uid);

	protected abstract void cancelUserInfo(int actionFlag, int errorCode, String reqID);

	protected abstract ShareLog.Data buildShareData(ShareParams sp, HashMap<String, Object> response);

	protected abstract void requestApi(String url, String method, int action,
			HashMap<String, Object> param, HashMap<String, String> file);

	protected String getConfigValue(String key) {
		return devInfo.get(getName() + "." + key);
	}

	protected String getShortLintk(String text, boolean shorten) {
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

	/** The app's share. */
	public void post(ShareParams sp) {
		if (refreshAuth(9, sp)) {
			share(sp);
		}
	}

	public void showUser(String uid) {
		if (refreshAuth(8, uid)) {
			getUserInfo(uid);
		}
	}

	/** The app's raw API request; its result is reported under action. */
	public void callApi(String url, String method, int action, HashMap<String, Object> params,
			HashMap<String, String> files) {
		Object[] request = {url, method, params, files};
		if (refreshAuth(action, request)) {
			run(action, request);
		}
	}

	/** Logs in, then runs the action. */
	protected void requestAuthorize(int action, Object customInfo) {
		pendingAction = action;
		pendingExtra = customInfo;
		authorize();
	}

	/** Runs the action that waited for the login. */
	protected void completeAuthorize(int action, Object customInfo) {
		action = pendingAction;
		customInfo = pendingExtra;
		pendingAction = 1;
		pendingExtra = null;
		run(action, customInfo);
	}

	@SuppressWarnings("unchecked")
	private void run(int action, Object extra) {
		if (extra instanceof Object[]) {
			Object[] r = (Object[]) extra;
			requestApi((String) r[0], (String) r[1], action, (HashMap<String, Object>) r[2],
					(HashMap<String, String>) r[3]);
		} else if (action == 9) {
			share((ShareParams) extra);
		} else if (action == 8) {
			getUserInfo((String) extra);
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
				ShareLog.Data data = buildShareData((ShareParams) res.get("ShareParams"), res);
				Log.d("host", getName() + " share " + data.id + " " + data.text + " " + data.imageUrls);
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
