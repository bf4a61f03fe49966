/*
 * Talks to the microblog's HTTP API through one shared instance. It builds the token-style
 * authorize URL and, once a token is set, sends user lookups, status posts and image uploads with
 * an OAuth2 Authorization header. The consumer key, redirect URI and token live in fields of the
 * singleton, so the platform class must set them before it authorizes or calls; every call reads
 * the token as it stands. Each call parses the JSON reply into a map and returns null on an empty
 * reply or any thrown error.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.network.KVPair;
import cn.sharesdk.framework.network.NetworkHelper;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeView;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.AuthorizeHelper;
import cn.sharesdk.framework.utils.JsonHelper;
import cn.sharesdk.framework.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetEaseApi extends AuthorizeHelper {
	/**
	 * Single shared instance: the first Platform passed to getInstance is kept, and later
	 * arguments are ignored.
	 */
	private static NetEaseApi instance = null;
	/**
	 * Every request method reads this field when it runs, so a token set here applies to the next
	 * call.
	 */
	private String accessToken;
    private NetworkHelper netHelper;

	private String consumerKey; 
	private String redirectUri;
	private final String authorizePath = "oauth2/authorize";
	
	public static NetEaseApi getInstance(Platform platform) {
		if (instance == null) {
			instance = new NetEaseApi(platform);
		}
		return instance;
	}

	private NetEaseApi(Platform platform) {
		super(platform);
        netHelper = NetworkHelper.getInstance();
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public void setRedirectUri(String redirectUri){
		this.redirectUri = redirectUri;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public AuthorizeWebviewClient getAuthorizeWebviewClient(AuthorizeView view) {
		return new NetEaseWebviewClient(view);
	}

	/**
	 * The INTERNET permission is checked first, so a missing permission goes to the listener's
	 * onError and the page is never opened.
	 */
	public void startAuthorize(AuthorizeListener listener) {
		if (!hasInternetPermission(platform.getContext())) {
			listener.onError(new Throwable("application does not have the permission to connect the internet"));
			return;
		}
		openAuthorizePage(listener);
	}

	private boolean hasInternetPermission(Context context) {
		return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.INTERNET");
	}
	
	/**
	 * response_type=token asks for the token directly on the redirect. consumerKey and redirectUri
	 * are appended without encoding, so they must be set before this runs. Each call also logs an
	 * API event.
	 */
	public String getAuthorizeUrl() {
		StringBuffer builder = new StringBuffer();
		builder.append("https://api.t.163.com/oauth2/authorize?");
		builder.append("&client_id=" + consumerKey);
		builder.append("&redirect_uri=" + redirectUri);
		builder.append("&response_type=token");
		builder.append("&display=mobile");
		ShareSDK.logApiEvent("oauth2/authorize", getPlatformId());
		return builder.toString();
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public HashMap<String, Object> verifyCredentials() {
		try {
			String url = "https://api.t.163.com/account/verify_credentials.json";
			ArrayList<KVPair> headerList = new ArrayList<KVPair>();
			headerList.add(new KVPair("Authorization", "OAuth2 " + accessToken));
			// No query parameters are sent: this endpoint identifies the user from the token in
			// the header alone.
			String response = netHelper.httpGet(url, null, headerList, null, "account/verify_credentials.json", getPlatformId());
			if (response != null && response.length() > 0) {
				return new JsonHelper().fromJson(response);
			}
		} catch(Throwable t) {
			Logger.debug(t);
		}
		return null;
	}
	
	public HashMap<String, Object> showUser(String screenName) {
		try {
			String url = "https://api.t.163.com/users/show.json";
			ArrayList<KVPair> headerList = new ArrayList<KVPair>();
			headerList.add(new KVPair("Authorization", "OAuth2 " + accessToken));

			ArrayList<KVPair> params = new ArrayList<KVPair>();
			params.add(new KVPair("access_token", accessToken));
			params.add(new KVPair("screen_name", screenName));
			String response = netHelper.httpGet(url, params, headerList, null, "users/show.json", getPlatformId());
			if (response != null && response.length() > 0) {
				return new JsonHelper().fromJson(response);
			}
		} catch(Throwable t) {
			Logger.debug(t);
		}
		return null;
	}

	public HashMap<String, Object> updateStatus(String content) {
		try {
			String url = "https://api.t.163.com/statuses/update.json";
			ArrayList<KVPair> params = new ArrayList<KVPair>();
			params.add(new KVPair("status", content));
			ArrayList<KVPair> headerList = new ArrayList<KVPair>();
			headerList.add(new KVPair("Authorization", "OAuth2 " + accessToken));
			String response = netHelper.httpPost(url, params, null, headerList, "statuses/update.json", getPlatformId());
			if (response != null && response.length() > 0) {
				return new JsonHelper().fromJson(response);
			}
		} catch(Throwable t) {
			Logger.debug(t);
		}
		return null;
	}
	
	// uploads the image first, then posts its returned url together with the text
	public HashMap<String, Object> uploadStatusWithImage(String content, String imagePath) {
		// A reply without upload_image_url returns null and posts nothing. Otherwise the status
		// becomes the URL, a space, then the content; for URL U and content "hi" it is "U hi".
		try {
			String url = "https://api.t.163.com/statuses/upload.json";
			ArrayList<KVPair> headerList = new ArrayList<KVPair>();
			headerList.add(new KVPair("Authorization", "OAuth2 " + accessToken));
			KVPair image = new KVPair("pic", imagePath);
			String response = netHelper.httpPost(url, null, image, headerList, "statuses/upload.json", getPlatformId());
			if (response != null && response.length() > 0) {
				HashMap<String,Object> map = new JsonHelper().fromJson(response);
				String imageUrl = (String)map.get("upload_image_url");
				if (imageUrl != null) {
					return updateStatus(imageUrl + " " + content);
				}
			}
		} catch(Throwable t) {
			Logger.debug(t);
		}
		return null;
	}

	protected HashMap<String, Object> request(String uri, String method, HashMap<String, Object> params, HashMap<String, String> headers) {
		// Only GET and POST are sent, compared without regard to case. Any other method leaves
		// response null, which is still handed to the JSON parser.
		if (method == null) {
			return null;
		}
		// list stays null when params is null or empty. Each value is turned into text with
		// String.valueOf, so a null value becomes "null".
		ArrayList<KVPair> list = null;
		if (params != null && params.size() > 0) {
			list = new ArrayList<KVPair>();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				list.add(new KVPair(entry.getKey(), String.valueOf(entry.getValue())));
			}
		}
		KVPair header = null;
		// Each pass overwrites header, so only the last entry the map yields is kept. It is used
		// only in the POST branch, in the argument slot where uploadStatusWithImage passes its
		// image.
		if (headers != null && headers.size() > 0) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				header = new KVPair(entry.getKey(), entry.getValue());
			}
		}

		try {
			ArrayList<KVPair> headerList = new ArrayList<KVPair>();
			// Entries from the headers map are not added here; the token is the only header in
			// this list.
			headerList.add(new KVPair("Authorization", "OAuth2 " + accessToken));
			String response = null;
			if ("GET".equals(method.toUpperCase())) {
				response = netHelper.httpGet(uri, list, headerList, null);				
			}
			if ("POST".equals(method.toUpperCase())) {
				response = netHelper.httpPost(uri, list, header, headerList, null);				
			}
			return new JsonHelper().fromJson(response);
		} catch(Throwable t) {
			Logger.debug(t);
		}
		return null;
	}
}
