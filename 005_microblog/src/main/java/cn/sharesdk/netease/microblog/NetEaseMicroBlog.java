/*
 * Adapts the microblog to the framework's Platform. It reads the consumer key and redirect URI
 * from configuration, runs authorization through the shared NetEaseApi instance, and turns API
 * replies into listener callbacks. A completed authorization stores the token, expiry and refresh
 * token in db and loads the token into the shared instance. Share, user-info and raw-request
 * handlers use one reply check: a null or empty map, or one with an error_code or error key, goes
 * to onError, and anything else goes to onComplete.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.statistics.data.ShareEvent;
import cn.sharesdk.framework.utils.R;
import cn.sharesdk.framework.utils.JsonHelper;
import cn.sharesdk.framework.utils.Logger;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetEaseMicroBlog extends Platform {
	public static final String NAME = NetEaseMicroBlog.class.getSimpleName();

	private String consumerKey;
	private String redirectUri;

	public NetEaseMicroBlog(Context context) {
		super(context);
	}

	@Override
	protected void initDevinfo(String networkDevinfo) {
		// Both this method and initConfig write the same two fields, so whichever runs last
		// decides the values later copied into NetEaseApi.
		consumerKey = getDevinfo("ConsumerKey");
		redirectUri = getDevinfo("RedirectUri");
	}

	public int getPlatformId() {
		return 4;
	}

	public String getName() {
		return NAME;
	}

	public int getVersion() {
		return 1;
	}

	@Override
	protected void initConfig() {
		consumerKey = getNetworkDevinfo("consumer_key", "ConsumerKey");
		redirectUri = getNetworkDevinfo("redirect_uri", "RedirectUri");
	}

	@Override
	protected void doAuthorize(String[] permissions) {
		// The key and URI are pushed into the shared instance before authorizing because
		// getAuthorizeUrl reads them from its fields.
		final NetEaseApi weibo = NetEaseApi.getInstance(this);
		weibo.setConsumerKey(consumerKey);
		weibo.setRedirectUri(redirectUri);
		weibo.startAuthorize(new AuthorizeListener() {
			public void onComplete(Bundle values) {
				String token = values.getString("access_token");
				db.putToken(token);
				String expiresIn = values.getString("expires_in");
				// A missing or non-numeric expires_in makes parseLong throw; the catch leaves the
				// expiry stored as 0 instead of failing the authorization.
				long time = 0L;
				try {
					time = Long.parseLong(expiresIn);
				} catch(Throwable t) {}
				db.putExpiresIn(time);
				String refreshToken = values.getString("refresh_token");
				db.put("refresh_token", refreshToken);
				// Setting the token on the shared instance lets later shares and lookups use it
				// without going through followUser.
				weibo.setAccessToken(token);
				afterAuthorize(1, null);
			}


			public void onError(Throwable t) {
				if (listener != null) {
					listener.onError(NetEaseMicroBlog.this, 1, t);
				}
			}

			public void onCancel() {
				if (listener != null) {
					listener.onCancel(NetEaseMicroBlog.this, 1);
				}
			}
		});
	}

	/**
	 * Sends no follow request itself. With a valid session it copies the config and stored token
	 * into the shared instance and returns true; otherwise it requests authorization with the same
	 * action and extra and returns false.
	 */
	protected boolean followUser(int action, Object extra) {
		if (isValid()) {
			NetEaseApi weibo = NetEaseApi.getInstance(this);
			weibo.setConsumerKey(consumerKey);
			weibo.setRedirectUri(redirectUri);
			weibo.setAccessToken(db.getToken());
			return true;
		} else {
			requestAuthorize(action, extra);
		}
		return false;
	}

	protected void doShare(Platform.ShareParams sp) {
		final int action = 9;
		final ShareParams weiboparams;
		if (!(sp instanceof NetEaseMicroBlog.ShareParams)) {
			weiboparams = new NetEaseMicroBlog.ShareParams(sp);
		} else {
			weiboparams = (NetEaseMicroBlog.ShareParams) sp;
		}
		NetEaseApi weibo = NetEaseApi.getInstance(this);
		HashMap<String, Object> result = null;
		// A null imagePath posts text only; any path takes the route that uploads first and then
		// posts.
		String text = getShortLintk(weiboparams.text, false);
		if (weiboparams.imagePath == null) {
			result = weibo.updateStatus(text);
		} else {
			result = weibo.uploadStatusWithImage(text, weiboparams.imagePath);
		}

		// A null map, which NetEaseApi returns on any failure, and an empty map are both reported
		// as "response is null".
		if (result == null || result.size() <= 0) {
			if (listener != null) {
				listener.onError(this, action, new Throwable("response is null"));
			}
			return;
		}
		if (result.containsKey("error_code") || result.containsKey("error")) {
			if (listener != null) {
				// The message is the whole error reply serialized back to JSON, so the listener
				// sees every field the server sent.
				String message = new JsonHelper().toJson(result);
				listener.onError(this, action, new Throwable(message));
			}
			return;
		}
		// The parameters used ride along in the result under "ShareParams", so listeners get both
		// the reply and what was sent.
		result.put("ShareParams", weiboparams);
		if (listener != null) {
			listener.onComplete(this, action, result);
		}
	}

	protected void cancelShare(String arg0) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}

	protected void cancelFollow(int defriend, int userID, String screenName) {
		if (listener != null) {
			listener.onCancel(this, 7);
		}
	}

	@Override
	protected void doGetUserInfo(String screenName) {
		HashMap<String, Object> result = null;
		NetEaseApi weibo = NetEaseApi.getInstance(this);
		// A null screen name looks up the signed-in user from the token; any other name uses the
		// user lookup with that name.
		if (screenName == null) {
			result = weibo.verifyCredentials();
		} else{
			result = weibo.showUser(screenName);
		}
		if(result == null || result.size() <= 0) {
			if (listener != null) {
				listener.onError(this, 8, new Throwable("response is null"));
			}
			return;
		}
		if(result.containsKey("error_code") || result.containsKey("error")) {
			if (listener != null) {
				String message = new JsonHelper().toJson(result);
				listener.onError(this, 8, new Throwable(message));
			}
			return;
		}
		Logger.debug("%s get user infor response %s", NAME, result);
			// only the current user's own profile is stored in the platform db
			if (screenName == null) {
				db.putUserId(String.valueOf(result.get("id")));
				db.put("nickname", String.valueOf(result.get("name")));
				db.put("icon", String.valueOf(result.get("profile_image_url")));
				if (String.valueOf(result.get("gender")).equals("1")) {
					db.put("gender", "0");
				} else {
					db.put("gender", "1");
				}
				String domain = String.valueOf(result.get("screen_name"));
				String profileLink = "http://t.163.com/" + domain;
				db.put("snsUserUrl", profileLink);
				db.put("resume", String.valueOf(result.get("description")));
				db.put("followerCount", String.valueOf(result.get("followers_count")));
				db.put("favouriteCount", String.valueOf(result.get("friends_count")));
				db.put("shareCount", String.valueOf(result.get("statuses_count")));
				// created_at is parsed into a long and stored as its decimal text.
				long reg = R.parseTwitterDate(String.valueOf(result.get("created_at")));
				db.put("snsregat", String.valueOf(reg));
			}
			if (listener != null) {
				listener.onComplete(this, 8, result);
			}
	}

	protected void cancelAuthorize(int arg0, int arg1, String arg2) {
		if (listener != null) {
			listener.onCancel(this, 2);
		}
	}

	protected ShareEvent.Content buildShareData(Platform.ShareParams sp, HashMap<String, Object> response) {
		ShareParams weiboParams = (ShareParams) sp;
		ShareEvent.Content sendData = new ShareEvent.Content();

		sendData.text = weiboParams.text;
		if (response != null) {
			sendData.id = String.valueOf(response.get("id"));
			String longText = String.valueOf(response.get("text"));
			// Only the first match, 4 to 10 letters or digits after the host, is added; later
			// links in the text are ignored.
			if (longText != null && longText.indexOf("126.fm") != -1) {
				Pattern p = Pattern.compile("http://126.fm/[0-9a-zA-Z]{4,10}");
				Matcher m = p.matcher(longText);
				if (m.find()) {
					sendData.urls.add(m.group(0));
				}
			}
			sendData.response = response;
		}
		return sendData;
	}

	@Override
	protected void doRequest(String url, String method, int action, HashMap<String, Object> params, HashMap<String, String> headers) {
		HashMap<String, Object> result = NetEaseApi.getInstance(this).request(url, method, params, headers);
				
		// Errors here carry the caller's action, unlike doShare and doGetUserInfo, which use fixed
		// codes.
		if(result == null || result.size() <= 0) {
			if (listener != null) {
				listener.onError(this, action, new Throwable("response is null"));
			}
			return;
		}
		if(result.containsKey("error_code") || result.containsKey("error")) {
			if (listener != null) {
				String message = new JsonHelper().toJson(result);
				listener.onError(this, action, new Throwable(message));
			}
			return;
		}
		if (listener != null) {
			listener.onComplete(this, action, result);
		}
	}

	public static class ShareParams extends Platform.ShareParams {
		public ShareParams() {
		}
		public ShareParams(Platform.ShareParams orig) {
			// Only text and imagePath are copied from orig; every other field keeps its default.
			this.text = orig.text;
			this.imagePath = orig.imagePath;
		}
	}
}
