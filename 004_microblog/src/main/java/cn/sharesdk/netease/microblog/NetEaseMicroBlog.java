/*
 * Plugs the microblog into the share framework: it reads app settings from config, runs
 * authorization through the API singleton and an authorize page, stores the token, then shares
 * text or an image, fetches user info, or calls arbitrary endpoints. Every server call relies on
 * the singleton already holding the client id, redirect URI and token, which authorize and
 * refreshAuth set. Each request result is judged the same way: a null or empty map is reported as
 * response is null, a map with an error_code or error key as an error carrying its JSON text, and
 * anything else as success.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.AuthorizeListener;
import cn.sharesdk.framework.JsonHelper;
import cn.sharesdk.framework.Logger;
import cn.sharesdk.framework.compro.ShareLog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网易微博客户端
 */
public class NetEaseMicroBlog extends AbstractWeibo{
	//平台名称
	public static final String NAME = "NetEaseMicroBlog";
	
	//应用信息
	private String consumerKey; 
	private String consumerSecret;
	
	//跳转链接，用于截取返回的授权信息
	private String redirectUri; 

	/** 构造网易微博 */
	public NetEaseMicroBlog(Context context) {
		super(context);
	}
	
	@Override
	protected void initConfig(String config) {
		// These three values feed the API singleton in authorize and refreshAuth, and the redirect
		// URI also decides which page URL ends the login flow.
		consumerKey = getConfigValue("ConsumerKey");
		consumerSecret = getConfigValue("ConsumerSecret");
		redirectUri = getConfigValue("RedirectUri");
	}
	
	/** 平台ID */
	public int getPlatformId() {
		return 4;
	}
	
	/** 平台名称 */
	public String getName() {
		return NAME;
	}
	
	/** 平台版本 */
	public int getVersion() {
		return 1;
	}
	
	/** 授权 */
	protected void authorize() {
		// The singleton is configured before api.authorize because the page built in
		// startAuthorize reads the authorize URL and redirect prefix from it in its constructor.
		final NetEaseMicroBlogApi api = NetEaseMicroBlogApi.getInstance();
		api.setPlatformId(4);
		api.setClientId(consumerKey, consumerSecret);
		api.setRedirectUri(redirectUri);
		api.authorize(new AuthorizeListener() {
			public void startAuthorize() {
				NetEaseAuthorizePage page = new NetEaseAuthorizePage(getContext());
				page.show(NAME, this);
			}
			
			public Context getContext() {
				return NetEaseMicroBlog.this.context;
			}
			
			public void onError(Throwable t) {
				if (NetEaseMicroBlog.this.listener != null) {
					NetEaseMicroBlog.this.listener.onError(NetEaseMicroBlog.this, 1, t);
				}
			}
			
			public void onComplete(Bundle values) {
				String accessToken = values.getString("access_token");
				NetEaseMicroBlog.this.db.putToken(accessToken);
				
				// A missing or non-numeric expires_in leaves 0 stored, since the parse failure is
				// swallowed.
				long expiresIn = 0;
				try {
					expiresIn = Long.parseLong(values.getString("expires_in"));
				} catch(Throwable e) {}
				NetEaseMicroBlog.this.db.putExpiresIn(expiresIn);
				
				// The refresh token is stored as given, which is null when the redirect carried
				// none.
				String refreshToken = values.getString("refresh_token");
				NetEaseMicroBlog.this.db.put("refresh_token", refreshToken);
				
				// The new token is pushed into the singleton so later calls in this session use it
				// without going through refreshAuth.
				api.setAccessToken(accessToken, refreshToken);
				
				NetEaseMicroBlog.this.completeAuthorize(1, null);
			}
			
			public void onCancel() {
				if (NetEaseMicroBlog.this.listener != null) {
					NetEaseMicroBlog.this.listener.onCancel(NetEaseMicroBlog.this, 1);
				}
			}
		});
	}
	
	/**
	 * 授权有效时，将已保存的授权数据设置到api中并返回true；
	 * 否则交由requestAuthorize处理，并返回false
	 */
	protected boolean refreshAuth(int action, Object customInfo) {
		// The token and refresh token restored here come from the store that onComplete in
		// authorize fills.
		if (isValid()) {
			NetEaseMicroBlogApi api = NetEaseMicroBlogApi.getInstance();
			api.setPlatformId(4);
			api.setClientId(consumerKey, consumerSecret);
			api.setRedirectUri(redirectUri);
			
			String refreshToken = db.get("refresh_token");
			api.setAccessToken(db.getToken(), refreshToken);
			
			return true;
		}
		requestAuthorize(action, customInfo);
		return false;
	}
	
	/** 分享 */
	@SuppressWarnings("unchecked")
	protected void share(AbstractWeibo.ShareParams sp) {
		ShareParams sp2;
		// Base share parameters are copied into this platform's subclass, which keeps only text
		// and imagePath.
		if(!(sp instanceof ShareParams)){
			sp2 = new ShareParams(sp);
		} else {
			sp2 = (ShareParams) sp;
		}
		
		NetEaseMicroBlogApi api = NetEaseMicroBlogApi.getInstance();
		
		HashMap<String, Object> result = null;
        // 调用api接口，发布文字微博
		String text = getShortLintk(sp2.text, false);
		// With an image the API uploads it first and then posts the text behind the returned image
		// link; a failed upload returns null, which lands in the response-is-null branch below.
		if(sp2.imagePath == null) {
			result = api.postStatus(text);
		} else {// 执行图片分享
			result = api.postStatusWithImage(text, sp2.imagePath);
		}
		
		if (result != null && result.size() > 0) {
			if (result.containsKey("error_code") || result.containsKey("error")) {
				// 失败
				if (listener != null) {
					String error = new JsonHelper().toJson(result);
					listener.onError(this, 9, new Throwable(error));
				}
			} else {
				//成功，返回的信息处理
				result.put("ShareParams", sp2);
				if (listener != null) {
					listener.onComplete(this, 9, result);
				}
			}
		} else {
			// 失败
			if (listener != null) {
				listener.onError(this, 9, new Throwable("response is null"));
			}
		}
	}
	
	protected void cancelShare(String reqID) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}
	
	protected void cancelRequest(int actionFlag, int errorCode, String reqID) {
		if (listener != null) {
			listener.onCancel(this, 7);
		}
	}
	
	/** 获取用户信息 */
	@SuppressWarnings("unchecked")
	protected void getUserInfo(String screenName) {
		NetEaseMicroBlogApi api = NetEaseMicroBlogApi.getInstance();
		HashMap<String, Object> result = null;
		// A null screen name asks for the authorized account itself, and only that answer is stored
		// as the weibo id and nickname.
		if(screenName == null) {
			result = api.verifyCredentials();
		} else {
			result = api.showUser(screenName);
		}
		if (result != null && result.size() > 0) {
			if (result.containsKey("error_code") || result.containsKey("error")) {
				// 失败
				if (listener != null) {
					String error = new JsonHelper().toJson(result);
					listener.onError(NetEaseMicroBlog.this, 8, new Throwable(error));
				}
			} else {
				Logger.debug("%s get user infor response %s", NAME, result);
				// 成功，返回的信息处理
				if(screenName == null) {
					String id = String.valueOf(result.get("id"));
					db.putWeiboId(id);
					String nickname = String.valueOf(result.get("screen_name"));
					db.put("nickname", nickname);
				}
				if (listener != null) {
					listener.onComplete(this, 8, result);
				}
			}
		} else {
			// 失败
			if (listener != null) {
				listener.onError(NetEaseMicroBlog.this, 8, new Throwable("response is null"));
			}
		}
	}
	
	protected void cancelUserInfo(int actionFlag, int errorCode, String reqID) {
		if (listener != null) {
			listener.onCancel(this, 2);
		}
	}
	
	/** 构建分享后的分享数据 */
	protected ShareLog.Data buildShareData(AbstractWeibo.ShareParams sp, HashMap<String, Object> response) {
		// The cast requires sp to be this platform's ShareParams; when a response is given its id
		// is copied, and String.valueOf turns a missing id into the text null.
		ShareParams sp2 = (ShareParams) sp;
		ShareLog.Data data = new ShareLog.Data();
		data.text = sp2.text;
		if (response != null) {
			data.id = String.valueOf(response.get("id"));
			String text = String.valueOf(response.get("text"));// 获取text中的图片链接
			// Only the first link matching the pattern, with 4 to 10 letters or digits after the
			// host, is added as the image URL.
			if(text != null && text.indexOf("126.fm") != -1) {
				// 正则表达式提取图片url
				String rex = "http://126.fm/[0-9a-zA-Z]{4,10}";
				Pattern pattern = Pattern.compile(rex);
				Matcher matcher = pattern.matcher(text);
				if(matcher.find()){
					data.imageUrls.add(matcher.group(0));
				}
			}
			data.response = response;
		}
		return data;
	}

	/** 请求未封装的API */
	protected void requestApi(String url, String method, int action, HashMap<String, Object> param, HashMap<String, String> file) {
		NetEaseMicroBlogApi api = NetEaseMicroBlogApi.getInstance();
		// The caller's action code is passed through to every listener callback here, unlike the
		// fixed codes used in share and getUserInfo.
		HashMap<String, Object> result = api.request(url, method, param, file);
		if (result != null && result.size() > 0) {
			if (result.containsKey("error_code") || result.containsKey("error")) {
				// 失败
				if (listener != null) {
					String error = new JsonHelper().toJson(result);
					listener.onError(this, action, new Throwable(error));
				}
			} else {
				// 执行成功回调
				if (listener != null) {
					listener.onComplete(this, action, result);
				}
			}
		} else {
			// 失败
			if (listener != null) {
				listener.onError(this, action, new Throwable("response is null"));
			}
		}
	}
	
	/** 分享所用参数 */
	public static class ShareParams extends AbstractWeibo.ShareParams{
		public ShareParams() {}
		
		/**
		 * Only text and imagePath are copied from the base parameters.
		 */
		public ShareParams(AbstractWeibo.ShareParams params) {
			text = params.text;
			imagePath = params.imagePath;
		}
	}
	
}
