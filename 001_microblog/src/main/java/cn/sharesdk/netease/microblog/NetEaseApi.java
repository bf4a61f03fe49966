/*
 * Holds the app credentials, redirect URI, tokens and authorize listener in one shared instance,
 * and wraps the microblog REST requests. The expected order is setAppCredentials and
 * setRedirectUri, then authorize. setToken must run before any request method, since each one adds
 * an Authorization entry of "OAuth2 " plus the stored access token. Every request method returns
 * the map that f.a builds from the reply text, or null when the reply is empty or anything throws.
 */
package cn.sharesdk.netease.microblog;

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
	private static NetEaseApi instance;
	private String appKey;
	private String appSecret;
	private String redirectUri;
	private String accessToken;
	private String refreshToken;
	private AuthorizeListener listener;
	
	public static NetEaseApi getInstance() {
		if (instance == null) {
			instance = new NetEaseApi();
		}
		return instance;
	}
	
	private NetEaseApi() {}
	
	public final void setAppCredentials(String key, String secret) {
		this.appKey = key;
		this.appSecret = secret;
	}
	
	public final void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}
	
	public final String getRedirectUri() {
		return this.redirectUri;
	}
	
	public final void authorize(AuthorizeListener listener) {
		// The listener's context must hold the INTERNET permission; otherwise onError is raised
		// and the listener is not stored.
		boolean isPermissionGranted = listener.getContext().checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED;
        if (!isPermissionGranted) {
            listener.onError(new Throwable("application does not have the permission to connect the internet"));
            return;
		}
        this.listener = listener;
        
		// Clearing all WebView cookies makes the authorize page open without an earlier login
		// session.
		CookieSyncManager.createInstance(listener.getContext());
		CookieManager.getInstance().removeAllCookie();
		if (listener != null) {
			listener.startAuthorize();
		}
	}
	
	public final AuthorizeListener getListener() {
		return this.listener;
	}
	
	/**
	 * Each call pushes the current key, secret and redirect URI into the shared builder, reusing
	 * the key as client_id, so the URL always reflects the latest setters.
	 */
	public final String buildAuthorizeUrl() {
		AuthorizeUrlBuilder urlBuilder = AuthorizeUrlBuilder.getInstance();
		urlBuilder.setAppKey(this.appKey);
		urlBuilder.setAppSecret(this.appSecret);
		urlBuilder.setRedirectUri(this.redirectUri);
		urlBuilder.setClientId(this.appKey);
		urlBuilder.setResponseType("token");
		urlBuilder.setDisplay("mobile");
		return urlBuilder.buildAuthorizeUrl();
	}
	
	public final void setToken(String token, String refreshToken) {
		this.accessToken = token;
		this.refreshToken = refreshToken;
	}
	
	public final HashMap fetchCurrentUser() {
		try {
			String url = "https://api.t.163.com/account/verify_credentials.json?";
			String res = new b().a(url, null, new ArrayList<a>() {{
				add(new a("Authorization", "OAuth2 " + accessToken));
			}}, null);
			if (res != null && res.length() > 0) {
				return new f().a(res);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	public final HashMap fetchUserInfo(final String screenName) {
		try {
			String url = "https://api.t.163.com/users/show.json?";
			// The token is sent twice, as the access_token parameter and in the Authorization
			// entry, together with screen_name.
			String res = new b().a(url, new ArrayList<a>() {{
				add(new a("access_token", accessToken));
				add(new a("screen_name", screenName));
			}}, new ArrayList<a>() {{
				add(new a("Authorization", "OAuth2 " + accessToken));
			}}, null);
			if (res != null && res.length() > 0) {
				return new f().a(res);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	
	public final HashMap updateStatus(final String status) {
		try {
			String url = "https://api.t.163.com/statuses/update.json?";
			// Unlike the fetch methods, the Authorization list goes in as the fourth argument,
			// after the parameter list and a null single item.
			String res = new b().a(url, new ArrayList<a>() {{
				add(new a("status", status));
			}}, (a) null, new ArrayList<a>() {{
				add(new a("Authorization", "OAuth2 " + accessToken));
			}});
			if (res != null && res.length() > 0) {
				return new f().a(res);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	
	// Uploads the image first, then posts the status with the image URL in front
	public final HashMap uploadAndUpdateStatus(final String status, String imagePath) {
		try {
			String url = "https://api.t.163.com/statuses/upload.json?";
			// The image path goes in as a single "pic" item. For example, if the reply's
			// upload_image_url is u and the text is "hi", the status "u hi" is posted. An empty
			// reply or a missing URL returns null without posting.
			String res = new b().a(url, null, new a("pic", imagePath), new ArrayList<a>() {{
				add(new a("Authorization", "OAuth2 " + accessToken));
			}});
			if (res == null || res.length() <= 0) {
				return null;
			}
			
			HashMap map = new f().a(res);
			String image = (String) map.get("upload_image_url");
			if (image == null) {
				return null;
			}
			return updateStatus(image + " " + status);
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
}
