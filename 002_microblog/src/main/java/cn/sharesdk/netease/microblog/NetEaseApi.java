/*
 * Keeps the client credentials, redirect address, authorization listener and current tokens in one
 * lazily created instance shared by the page, the listeners and the platform class. authorize
 * checks the INTERNET permission, clears WebView cookies and asks the listener to start.
 * buildAuthUrl feeds the credentials into OAuthConfig. The REST methods send the stored token in
 * an Authorization header and parse a non-empty reply into a map. They return null on an empty
 * reply or any exception, so saveToken must run before them.
 */
package cn.sharesdk.netease.microblog;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.sharesdk.framework.AuthorizeListener;
import cn.sharesdk.framework.b.a;
import cn.sharesdk.framework.b.b;
import cn.sharesdk.framework.f;

import java.util.ArrayList;
import java.util.HashMap;

public final class NetEaseApi {
	/**
	 * Created on the first getInstance call; every caller shown here uses this one instance, so
	 * setters overwrite each other's values.
	 */
	private static NetEaseApi instance;

	private String clientId;/** 对应ConsumerKey */
	private String clientSecret;/** 对应ConsumerSecret */
	private String redirectUri;/** 授权回调的地址 */
	private AuthorizeListener listener;

	private String accessToken;
	private String refreshToken;

	public static NetEaseApi getInstance() {
		if (instance == null) {
			instance = new NetEaseApi();
		}
		return instance;
	}

	/** 构造方法 */
	private NetEaseApi() {

	}

	/**
	 * 设置认证需要的客户端参数 这里client指的是开放平台的应用
	 */
	public final void setClientCredentials(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public final void setRedirectUri(String redirectUri) {
			this.redirectUri = redirectUri;
		}

	public final String getRedirectUri() {
			return redirectUri;
		}

	/** 实现Web版OAuth认证 */
	public final void authorize(AuthorizeListener l) {
		// Without the INTERNET permission, the listener gets onError and no listener is stored.
		boolean havePermission = l.getContext().checkCallingOrSelfPermission(
				Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
		if (!havePermission) {
			l.onError(new Throwable(
					"application does not have the permission to connect the internet"));
		} else {
			this.listener = l;
			// Clearing all cookies starts the login page without an earlier signed-in session.
			CookieSyncManager.createInstance(l.getContext());
			CookieManager.getInstance().removeAllCookie();
			if (l != null) {
				l.startAuthorize();
			}
		}

	}

	/** 获取认证监听器 */
	public final AuthorizeListener getAuthListener() {
		return listener;
	}

	/** 获取认证在线页面的地址 */
	public final String buildAuthUrl() {
		// OAuthConfig is also a single shared instance, so every call overwrites its previous
		// values. The response type "token" makes the redirect carry the token in the URL fragment
		// that AuthWebViewClient parses.
		OAuthConfig config = OAuthConfig.getInstance();
		config.setAppKey(clientId);
		config.setAppSecret(clientSecret);
		config.setRedirectUri(redirectUri);
		config.setClientId(clientId);
		config.setResponseType("token");
		config.setDisplay("mobile");
		return config.buildUrl();
	}

	/** 保存授权的token */
	public final void saveToken(String token, String refreshToken) {
		this.accessToken = token;
		this.refreshToken = refreshToken;
	}

	/** 验证授权的token是否有效 */
	public final HashMap<String, Object> verifyCredentials() {
		try {
			String url = "https://api.t.163.com/account/verify_credentials.json?";

			f hashon = new f();
			b http = new b();
			ArrayList<a> httpHeaderList = new ArrayList<a>();
			// The header reads "OAuth2 " followed by the token, so an unsaved token is sent as
			// "OAuth2 null".
			httpHeaderList.add(new a("Authorization", "OAuth2 " + accessToken));

			String msg = http.a(url, null, httpHeaderList, null);
			if (msg != null && msg.length() > 0) {
				return hashon.a(msg);
			} else {
				return null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	public final HashMap<String, Object> showUser(String screenName) {
		try {
			String url = "https://api.t.163.com/users/show.json?";

			f hashon = new f();
			b http = new b();
			ArrayList<a> httpHeaderList = new ArrayList<a>();
			httpHeaderList.add(new a("Authorization", "OAuth2 " + accessToken));

			ArrayList<a> params = new ArrayList<a>();
			// The token is sent in the header and again as the access_token parameter.
			params.add(new a("access_token", accessToken));
			params.add(new a("screen_name", screenName));

			String msg = http.a(url, params, httpHeaderList, null);
			if (msg != null && msg.length() > 0) {
				return hashon.a(msg);
			} else {
				return null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	/** 发布微博 */
	public final HashMap<String, Object> postStatus(String text) {
		try {
			String url = "https://api.t.163.com/statuses/update.json?";

			ArrayList<a> params = new ArrayList<a>();
			params.add(new a("status", text));

			f hashon = new f();
			ArrayList<a> httpHeaderList = new ArrayList<a>();
			httpHeaderList.add(new a("Authorization", "OAuth2 " + accessToken));

			b http = new b();
			// This overload takes a single pair (null here) before the header list.
			String msg = http.a(url, params, (a) null,httpHeaderList);
			if (msg != null && msg.length() > 0) {
				return hashon.a(msg);
			} else {
				return null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
	
	public final HashMap<String, Object> postStatusWithImage(String text,String imagePath){
		try {
			String url = "https://api.t.163.com/statuses/upload.json?";

			ArrayList<a> httpHeaderList = new ArrayList<a>();
			httpHeaderList.add(new a("Authorization", "OAuth2 " + accessToken));

			// The file path is passed as the "pic" pair; the reply is expected to hold
			// upload_image_url.
			a  pair = new a("pic", imagePath);
			b http = new b();
			String msg = http.a(url, null, pair,httpHeaderList);
			if (msg != null && msg.length() > 0) {
				f hashon = new f();
				HashMap<String, Object> msgMap= hashon.a(msg);
				// The upload only returns an image address. A second request posts "<address>
				// <text>" through postStatus, and its map is returned. Null is returned when the
				// reply is empty or has no address.
				Object urlObject=msgMap.get("upload_image_url");
				if(urlObject!=null)  
				{
					String imageUrl=(String) urlObject;
					return postStatus(imageUrl+" "+ text);
				}
			} 
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}

		return null;	
		
	}

}
