/*
 * Adapts the microblog API to the framework's platform class. a() reads ConsumerKey,
 * ConsumerSecret and RedirectUri from configuration, and every API operation re-applies them to
 * the NetEaseApi singleton first. a(int, Object) gates actions on a stored, valid token, otherwise
 * starting authorization with a RetryAuthListener. Results are reported through the onComplete,
 * onError and onCancel callbacks on c, when it is set, with codes 3 for text posts, 4 for image
 * posts and 8 for user info. Codes 6 and 7 only get onCancel.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;

import cn.sharesdk.framework.AbstractWeibo;

import java.util.HashMap;

/** 网易微博 */
public class NetEaseMicroBlog extends AbstractWeibo {
	public static final String NAME = "NetEaseMicroBlog";

	private String consumerKey;
	private String consumerSecret;
	private String redirectUri;

	public NetEaseMicroBlog(Context context) {
		super(context);
	}

	/** 读取配置 */
	protected final void a() {
		consumerKey = d("ConsumerKey");
		consumerSecret = d("ConsumerSecret");
		redirectUri = d("RedirectUri");
	}

	public int getPlatformId() {
		// Fixed platform number returned to the framework.
		return 4;
	}

	public String getName() {
		return NAME;
	}

	public int getVersion() {
		return 1;
	}

	/** 授权 */
	protected final void b() {
		NetEaseApi api = NetEaseApi.getInstance();
		api.setClientCredentials(consumerKey, consumerSecret);
		api.setRedirectUri(redirectUri);
		api.authorize(new WeiboAuthListener(this, api));
	}

	/** 已授权返回true，否则先授权，授权完成后再执行操作 */
	protected final boolean a(int action, Object extra) {
		String token = a.getToken();
		NetEaseApi api = NetEaseApi.getInstance();
		api.setClientCredentials(consumerKey, consumerSecret);
		api.setRedirectUri(redirectUri);

		// A token counts only if it is non-empty and isValid() is true. Its refresh_token is then
		// copied into the API along with it.
		if (token != null && token.length() > 0 && isValid()) {
			/** 保存Token */
			api.saveToken(token, a.get("refresh_token"));
			return true;
		} else {
			// Returns false at once; the action and extra are carried by
			// RetryAuthListener and re-run after authorization succeeds.
			api.authorize(new RetryAuthListener(this, action, api,
					extra));
			return false;
		}
	}

	protected final void a(int action, Object... extra) {
	}

	/** 发布文字微博 */
	protected final void a(String content) {
		NetEaseApi api = NetEaseApi.getInstance();
		api.setClientCredentials(consumerKey, consumerSecret);
		api.setRedirectUri(redirectUri);

		HashMap<String, Object> resp = api.postStatus(content);
		// Null stands for both an empty reply and an exception inside postStatus.
		if (resp == null) {/** 分享失败返回 */
			if (c != null) {
				c.onError(this, 3, new Throwable());
			}
		} else {/** 分享成功返回 */
			if (c != null) {
				c.onComplete(this, 3, resp);
			}
		}
	}

	/** 发布带图片的微博 */
	protected final void a(String content, String imagePath) {
	NetEaseApi api = NetEaseApi.getInstance();
	api.setClientCredentials(consumerKey, consumerSecret);
	api.setRedirectUri(redirectUri);

	HashMap<String, Object> resp = api.postStatusWithImage(content, imagePath);
	// Null also covers an upload reply without an image address.
	if (resp == null) {/** 分享失败返回 */
		if (c != null) {
			c.onError(this, 4, new Throwable());
		}
	} else {/** 分享成功返回 */
		if (c != null) {
			c.onComplete(this, 4, resp);
		}
	}
}

	protected final void b(String id) {
		if (c != null) {
			c.onCancel(this, 6);
		}
	}

	protected final void a(int action, int page, String cursor) {
		if (c != null) {
			c.onCancel(this, 7);
		}
	}

	/** 获取用户信息，参数为空时获取当前授权用户 */
	protected final void c(String screenName) {
		NetEaseApi api = NetEaseApi.getInstance();
		api.setClientCredentials(consumerKey, consumerSecret);
		api.setRedirectUri(redirectUri);

		HashMap<String, Object> user = null;
		// A null name asks for the current authorized user; any other value, even an empty one,
		// looks up that screen name.
		if (screenName == null) {
			user = api.verifyCredentials();
		} else {
			user = api.showUser(screenName);
		}

		if (user == null) {
			if (c != null) {
				c.onError(this, 8, new Throwable());
			}
		} else {
			// String.valueOf turns a missing screen_name into the text "null" rather than failing.
			a.put("nickname", String.valueOf(user.get("screen_name")));
			if (c != null) {
				c.onComplete(this, 8, user);
			}
		}
	}

	/**
	 * Copies the reply's id under the key userid.
	 */
	protected final HashMap a(HashMap hm) {
		HashMap m = new HashMap();
		m.put("userid", hm.get("id"));
		return m;
	}

	/**
	 * Copies the reply's id under the key contentid.
	 */
	protected final HashMap b(HashMap hm) {
		HashMap m = new HashMap();
		m.put("contentid", hm.get("id"));
		return m;
	}
}
