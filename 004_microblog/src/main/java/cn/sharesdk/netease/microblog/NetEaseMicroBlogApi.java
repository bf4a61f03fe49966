/*
 * Holds the configuration and token for the microblog's HTTP API and makes the actual calls. One
 * lazily created instance is shared, so whatever client id, redirect URI, platform id and access
 * token were set last apply to every later call. authorize checks the internet permission and
 * clears web cookies before the login page starts, and buildAuthorizeUrl produces the URL that
 * page loads. Each API method sends an OAuth2 authorization header built from the stored token,
 * parses a non-empty JSON reply into a map, and returns null when the reply is empty or any step
 * throws.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.sharesdk.framework.AuthorizeListener;
import cn.sharesdk.framework.JsonHelper;
import cn.sharesdk.framework.Logger;
import cn.sharesdk.framework.compro.ApiCallRecord;
import cn.sharesdk.framework.compro.StatisticsManager;
import cn.sharesdk.framework.network.KeyValuePair;
import cn.sharesdk.framework.network.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 网易微博API实现 */
public class NetEaseMicroBlogApi {
	private final String authorizePath = "oauth2/authorize"; //用户授权地址
	
	private static NetEaseMicroBlogApi instance;
	
	private String clientId;
	private String accessToken;
	private String redirectUri; //用户授权的跳转页面
	private int platformId;
	
	private NetworkClient netClient;
	
	/**
	 * Created on first use and kept for the life of the process; the constructor only fetches the
	 * shared network client.
	 */
	public static NetEaseMicroBlogApi getInstance() {
		if (instance == null){
			instance = new NetEaseMicroBlogApi();
		}
		return instance;
	}
	
	private NetEaseMicroBlogApi() {
		netClient = NetworkClient.getInstance();
	}
	
	public void setPlatformId(int pId) {
		this.platformId = pId;
	}
	
	public void setClientId(String consumerKey, String consumerSecret) {
		this.clientId = consumerKey;
	}
	
	public void setRedirectUri(String url) {
		redirectUri = url;
	}
	
	public String getRedirectUri() {
		return redirectUri;
	}
	
	/** 检查授权信息 */
	public void authorize(AuthorizeListener listener) {
		// 判断是否有internet permission
		if (!hasInternetPermission(listener.getContext())) {
			// Without the internet permission the listener gets an error and startAuthorize is
			// never called, so no page is shown.
			listener.onError(new Throwable("application does not have the permission to connect the internet"));
			return;
		}
		CookieSyncManager.createInstance(listener.getContext());
		// Cookies are cleared so the login page does not reuse an earlier web session.
		CookieManager.getInstance().removeAllCookie();
		if (listener != null) {
			listener.startAuthorize();
		}
	}
	
	/** 判断是否有internet permission */
	private boolean hasInternetPermission(Context context) {
		return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.INTERNET");
	}
	
	/**
	 * response_type=token asks for the implicit grant, so the token comes back in the redirect
	 * URL's fragment, which the authorize page parses. clientId and redirectUri are appended as
	 * they are, so both must be set first, and each call logs one statistics record for the
	 * authorize path under the current platform id.
	 */
	public String buildAuthorizeUrl(Context context) {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("https://api.t.163.com/").append("oauth2/authorize?");
		urlBuffer.append("&client_id=" + clientId);
		urlBuffer.append("&redirect_uri=" + redirectUri);
		urlBuffer.append("&response_type=token");
		urlBuffer.append("&display=mobile");
		ApiCallRecord record = new ApiCallRecord();
		record.path = authorizePath;
		record.platformId = platformId;
		StatisticsManager.getInstance(context).addRecord(record);
		return urlBuffer.toString();
	}
	
	public void setAccessToken(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
	}
	
	// ================================ API ================================
	
	/**
	 * 获取用户信息 https://api.t.163.com/account/verify_credentials.json
	 */
	public HashMap<String, Object> verifyCredentials() {
		try {
			String url = "https://api.t.163.com/account/verify_credentials.json";
			ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
			headers.add(new KeyValuePair("Authorization", "OAuth2 " + accessToken));
			String resp = netClient.httpGetWithStatistics(url, null, headers, null, "account/verify_credentials.json", platformId);
			if (resp != null && resp.length() > 0) {
				return new JsonHelper().fromJson(resp);
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
		return null;
	}
	
	/**
	 * 获取其他用户的信息https://api.t.163.com/users/show.json
	 */
	public HashMap<String, Object> showUser(String screenName) {
		try {
			String url = "https://api.t.163.com/users/show.json";
			ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
			headers.add(new KeyValuePair("Authorization", "OAuth2 " + accessToken));
			// The token is sent both in the header and as a query parameter.
			ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
			params.add(new KeyValuePair("access_token", accessToken));
			params.add(new KeyValuePair("screen_name", screenName));
			
			String resp = netClient.httpGetWithStatistics(url, params, headers, null, "users/show.json", platformId);
			if (resp != null && resp.length() > 0) {
				return new JsonHelper().fromJson(resp);
			}
 		} catch (Throwable e) {
 			Logger.error(e);
 		}
		return null;
	}
	
	/**
	 * 发布一条新微博(只支持文字) https://api.t.163.com/statuses/update.json
	 */
	public HashMap<String, Object> postStatus(String text) {
		try {
			String url = "https://api.t.163.com/statuses/update.json";
			ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
	    	params.add(new KeyValuePair("status", text));
			
			ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
	    	headers.add(new KeyValuePair("Authorization", "OAuth2 " + accessToken));
			
	    	String resp = netClient.httpPostWithStatistics(url, params, null, headers, "statuses/update.json", platformId);
			if (resp != null && resp.length() > 0) {
				return new JsonHelper().fromJson(resp);
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
		return null;
	}
	
	/** 发布带图片的微博 */
	public HashMap<String, Object> postStatusWithImage(String text, String imagePath) {
		try {
			String url = "https://api.t.163.com/statuses/upload.json";
			ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
			headers.add(new KeyValuePair("Authorization", "OAuth2 " + accessToken));
			// The image is sent as the pic part from its file path, and the upload reply is
			// expected to hold upload_image_url.
			KeyValuePair image = new KeyValuePair("pic", imagePath);
				
			String resp = netClient.httpPostWithStatistics(url, null, image, headers, "statuses/upload.json", platformId);
			if (resp != null && resp.length() > 0) {
				HashMap<String, Object> map = new JsonHelper().fromJson(resp);
				String imgUrl = (String) map.get("upload_image_url");
				if(imgUrl == null) return null;
				// The status is then posted with the image link in front of the text, e.g. link L
				// and text hi give L hi, so the map returned is the post result, not the upload
				// result.
				return postStatus(imgUrl + " " + text);
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
		return null;
	}
	
	/**
	 * 用于处理未定义的API请求 
	 * @param url 请求地址
	 * @param method 请求方法，POST、GET
	 * @param params 请求参数
	 * @param files 附件
	 * @return 返回信息
	 */
    @SuppressWarnings("unchecked")
	protected HashMap<String, Object> request(String url, String method,  HashMap<String, Object> params, HashMap<String, String> files) {
		// A null method returns null before anything is sent.
		if(method == null) {
			return null;
		}
		
		// 参数设置
		ArrayList<KeyValuePair> lists = null;
    	// Parameter values are turned into strings with String.valueOf, and a null or empty map
    	// sends no parameter list at all.
    	if(params != null && params.size() > 0) {
    		lists = new ArrayList<KeyValuePair>();
	    	for(Map.Entry<String,Object> entry : params.entrySet()){
	    		lists.add(new KeyValuePair(entry.getKey(), String.valueOf(entry.getValue())));
	    	}
    	}
    	
    	// 设置附件
    	KeyValuePair attachment = null;
    	// Only one attachment is kept: with several entries the last one in map iteration order
    	// wins.
    	if(files != null && files.size() > 0) {
	    	for(Map.Entry<String,String> entry : files.entrySet()){
	    		attachment = new KeyValuePair(entry.getKey(), entry.getValue());
	    	}
    	}
    	
		try {
			String rlt = null;
			// 设置请求头
			ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
	    	headers.add(new KeyValuePair("Authorization", "OAuth2 " + accessToken));
			
			// Method names are matched ignoring case, and only GET and POST send a request; GET
			// sends no attachment, and both use the plain client methods, so no statistics record
			// is made here.
			if("GET".equals(method.toUpperCase())) {
				rlt = netClient.httpGet(url, lists, headers, null);
			} else if("POST".equals(method.toUpperCase())) {
				rlt = netClient.httpPost(url, lists, attachment, headers, null);
			}
			
			return new JsonHelper().fromJson(rlt);
		} catch (Throwable e) {
			Logger.error(e);
		}
		return null;
	}
	
	
}
