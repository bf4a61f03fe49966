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

/**
 * One instance serves every platform object, and it is created from the first Platform passed in,
 * which later calls do not replace.
 */
public class NetEaseApi extends AuthorizeHelper {
	private static NetEaseApi instance = null;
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

	public AuthorizeWebviewClient getAuthorizeWebviewClient(AuthorizeView register) {
		return new NetEaseWebviewClient(register);
	}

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
	
	public String getAuthorizeUrl() {
		StringBuffer builder = new StringBuffer();
		// The query string begins with "&" right after "?", which leaves an empty first parameter.
		// The implicit grant (response_type=token) returns the token in the redirect.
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
			ArrayList<KVPair> path = new ArrayList<KVPair>();
			// The token is sent as an "OAuth2" Authorization header. A null token ends up as the
			// text "OAuth2 null".
			path.add(new KVPair("Authorization", "OAuth2 " + accessToken));
			String file = netHelper.httpGet(url, null, path, null, "account/verify_credentials.json", getPlatformId());
			if (file != null && file.length() > 0) {
				JsonHelper dJson = new JsonHelper();
				HashMap<String,Object> hm = (HashMap<String,Object>)dJson.fromJson(file);
				return hm;
			}
		} catch(Throwable t) {
			Logger.debug(t);
		}
		return null;
	}
	
	public HashMap<String, Object> showUser(String screenName) {
		try {
			String url = "https://api.t.163.com/users/show.json";
			ArrayList<KVPair> path = new ArrayList<KVPair>();
			path.add(new KVPair("Authorization", "OAuth2 " + accessToken));

			ArrayList<KVPair> values = new ArrayList<KVPair>();
			// This call also sends the token as a query parameter, on top of the header.
			values.add(new KVPair("access_token", accessToken));
			values.add(new KVPair("screen_name", screenName));
			String file = netHelper.httpGet(url, values, path, null, "users/show.json", getPlatformId());
			if (file != null && file.length() > 0) {
				JsonHelper dJson = new JsonHelper();
				HashMap<String,Object> hm = (HashMap<String,Object>)dJson.fromJson(file);
				return hm;
			}
		} catch(Throwable t) {
			Logger.debug(t);
		}
		return null;
	}

	public HashMap<String, Object> updateStatus(String content) {
		try {
			String url = "https://api.t.163.com/statuses/update.json";
			ArrayList<KVPair> values = new ArrayList<KVPair>();
			values.add(new KVPair("status", content));
			ArrayList<KVPair> path = new ArrayList<KVPair>();
			path.add(new KVPair("Authorization", "OAuth2 " + accessToken));
			String file = netHelper.httpPost(url, values,(KVPair)null, path, "statuses/update.json", getPlatformId());
			if (file != null && file.length() > 0) {
				JsonHelper dJson = new JsonHelper();
				HashMap<String,Object> hm = (HashMap<String,Object>)dJson.fromJson(file);
				return hm;
			}
		} catch(Throwable t) {
			Logger.debug(t);
		}
		return null;
	}
	
	// uploads the image first, then posts its returned url together with the text
	public HashMap<String, Object> uploadStatusWithImage(String content, String imagePath) {
		try {
			String url = "https://api.t.163.com/statuses/upload.json";
			ArrayList<KVPair> path = new ArrayList<KVPair>();
			path.add(new KVPair("Authorization", "OAuth2 " + accessToken));
			KVPair image = new KVPair("pic", imagePath);
			String file = netHelper.httpPost(url, null, image, path, "statuses/upload.json", getPlatformId());
			JsonHelper dJson = new JsonHelper();
			if (file != null && file.length() > 0) {
				HashMap<String,Object> map = (HashMap<String,Object>) dJson.fromJson(file);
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
		// file null, which is still handed to the JSON parser.
		if (method == null) {
			return null;
		}
		ArrayList<KVPair> list = null;
		if (params != null && params.size() > 0) {
			list = new ArrayList<KVPair>();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				list.add(new KVPair(entry.getKey(), String.valueOf(entry.getValue())));
			}
		}
		// Only one header is kept: each entry overwrites the previous one, so just the last in map
		// iteration order is passed to httpPost, and GET ignores it.
		KVPair gitem = null;
		if (headers != null && headers.size() > 0) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				gitem = new KVPair(entry.getKey(), entry.getValue());
			}
		}

		try {
			ArrayList<KVPair> path = new ArrayList<KVPair>();
			path.add(new KVPair("Authorization", "OAuth2 " + accessToken));
			String file = null;
			if ("GET".equals(method.toUpperCase())) {
				file = netHelper.httpGet(uri, list, path, null);				
			}
			if ("POST".equals(method.toUpperCase())) {
				file = netHelper.httpPost(uri, list, gitem, path, null);				
			}
			JsonHelper dJson = new JsonHelper();
			// A parse failure or a non-map result ends up in the catch, and null is returned.
			return (HashMap<String,Object>) dJson.fromJson(file);
		} catch(Throwable t) {
			Logger.debug(t);
		}
		return null;
	}
}
