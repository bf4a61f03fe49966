/*
 * Singleton wrapper around the NetEase microblog HTTP API that the platform class and OAuthPage
 * share. Callers set the platform id, client id and redirect URI first. They then call authorize
 * and build the authorize URL for the web page, and call setAccessToken once a token arrives and
 * before any request. Each request method sends the token in an "OAuth2 <token>" Authorization
 * header through the shared NetworkHelper. It parses a non-empty body into a HashMap and returns
 * null on an empty body or any thrown error. Posting an image takes two calls: an upload, then a
 * status update whose text starts with the returned image URL.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.sharesdk.framework.AuthorizeListener;
import cn.sharesdk.framework.JsonParser;
import cn.sharesdk.framework.network.KVPair;
import cn.sharesdk.framework.network.NetworkHelper;
import cn.sharesdk.framework.statistics.ApiEvent;
import cn.sharesdk.framework.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;

/** 网易微博接口的封装（单例） */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class NetEaseApi {
    // 微博的开发关键信息
    private int platformId;
    // Set by setClientId; the client secret passed alongside it is not stored anywhere.
    private String clientId;
    private String redirectUri;
    private final String authorizePath = "oauth2/authorize";
    
    // OAuth2的access token
    private String accessToken;
    
    // 网络请求工具
    private NetworkHelper httpClient;
    
    // 对外单例静态方法
    private static NetEaseApi instance;
    // Creates the instance lazily on first call and never replaces it, so values set through the
    // setters by one caller are seen by every later caller.
    public static NetEaseApi getInstance() {
		if (instance == null) {
			instance = new NetEaseApi();
		}
		return instance;
	}
    
    // 构造函数
    private NetEaseApi() {
		httpClient = NetworkHelper.getInstance();
	}
    
    /**  
     * 设定平台id。
     * @param id 平台id
     */
    public void setPlatformId(int id) {
        this.platformId = id;
    }
    
    /**  
     * 设定应用的client id。
     * @param clientId 应用的client id
     * @param clientSecret 应用的client secret（未使用）
     */
    public void setClientId(String clientId, String clientSecret) {
        this.clientId = clientId;
    }
    
    /**  
     * 设定授权回调页。
     * @param redirectUri 回调页
     */
    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
    
    /**
     * 获取回调url
     */
    public String getRedirectUri() {
		return redirectUri;
	}
    
    /**  
     * 开始授权：检查网络权限并清除cookie
     */
    public void authorize(AuthorizeListener listener) {
    	// Missing INTERNET permission is reported through the listener's onError, and the method
    	// returns before cookies are touched or startAuthorize is called.
    	if(!hasInternetPermission(listener.getContext())) {
    		listener.onError(new Throwable("application does not have " +
    				"the permission to connect the internet"));
    		return;
    	}
    	
    	// Creates the cookie sync manager before the cookie manager is used, then clears every
    	// stored web cookie so the login page opens without an earlier session.
    	CookieSyncManager.createInstance(listener.getContext());
        CookieManager.getInstance().removeAllCookie();
        
		if (listener != null) {
			listener.startAuthorize();
		}
    }
    
    // 检测当前应用是否拥有访问网络的权限
    private boolean hasInternetPermission(Context context) {
		// checkCallingOrSelfPermission grants when either this app or the calling process holds
		// INTERNET.
		return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET);
	}
    
    /**  
     * 授权连接
     */
    public String buildAuthorizeUrl(Context context) {
    	// Builds the query as "?&client_id=…&redirect_uri=…&response_type=token&display=mobile".
    	// response_type=token is the OAuth2 implicit grant, so the token comes back in the
    	// redirect URL's fragment, which OAuthPage parses.
    	StringBuffer url = new StringBuffer();
    	url.append("https://api.t.163.com/");
    	url.append(authorizePath);
    	url.append("?");
    	url.append("&client_id=" + clientId);
    	url.append("&redirect_uri=" + redirectUri);
    	url.append("&response_type=token");
    	url.append("&display=mobile");
    	
    	// Each URL build also sends an ApiEvent for the authorize path tagged with platformId, so
    	// setPlatformId must run before this call.
    	ApiEvent event = new ApiEvent();
    	event.apiPath = authorizePath;
    	event.platformId = platformId;
    	StatisticsManager.getInstance(context).sendEvent(event);
        return url.toString();
    }
    
    /** 
     * 设置用户授权信息 
     */
    public void setAccessToken(String token, String refreshToken) {
        // Only the access token is kept; the refresh token argument is ignored here.
        this.accessToken = token;
    }

    /**  
     * 我的详细信息
     */
    public HashMap getCurrentUser() {
        try {
            String url = "https://api.t.163.com/account/verify_credentials.json";
            ArrayList<KVPair> headers = new ArrayList<KVPair>();
            headers.add(new KVPair("Authorization", "OAuth2 " + accessToken));
            String rlt = httpClient.httpGet(url, null, headers, null, 
            		"account/verify_credentials.json", platformId);
            
            // A null or empty body falls through to return null, as does any exception, so callers
            // see the same null for a network failure and for an empty reply.
            if(rlt != null && rlt.length() > 0) {
            	return new JsonParser().parse(rlt);
            }
        } catch(Throwable t) {
        	t.printStackTrace();
        }
        return null;
    }
    
    /**  
     * 根据用户Screen name取得用户信息
     * @param screenName 用户Screen name
     */
    public HashMap getUserByScreenName(String screenName) {
        try {
            String url = "https://api.t.163.com/users/show.json";
            ArrayList<KVPair> headers = new ArrayList<KVPair>();
            headers.add(new KVPair("Authorization", "OAuth2 " + accessToken));
            ArrayList<KVPair> params = new ArrayList<KVPair>();
            // Unlike getCurrentUser, this request sends the token twice: in the header and as an
            // access_token query parameter.
            params.add(new KVPair("access_token", accessToken));
            params.add(new KVPair("screen_name", screenName));
            
            String rlt = httpClient.httpGet(url, params, headers, null, "users/show.json", platformId);
            if(rlt != null && rlt.length() > 0) {
            	return new JsonParser().parse(rlt);
            }
        } catch(Throwable t) {
        	t.printStackTrace();
        }
        return null;
    }
    
    /**  
     * 发布一条新微博
     * @param statement 要发布的文本
     * @return 服务器返回的结果，失败返回null
     */
    public HashMap updateStatus(String statement) {
        try {
            String url = "https://api.t.163.com/statuses/update.json";
            ArrayList<KVPair> params = new ArrayList<KVPair>();
            params.add(new KVPair("status", statement));
            ArrayList<KVPair> headers = new ArrayList<KVPair>();
            headers.add(new KVPair("Authorization", "OAuth2 " + accessToken));
            
            // The text goes in the parameter list. The third argument, null here, is the slot
            // uploadImageAndUpdate uses for the picture.
            String rlt = httpClient.httpPost(url, params, null, headers, "statuses/update.json", platformId);
            if(rlt != null && rlt.length() > 0) {
            	return new JsonParser().parse(rlt);
            }
        } catch(Throwable t) {
        	t.printStackTrace();
        }
        return null;
    }
    
    /**  
     * 上传一张图片，然后发布带图片地址的微博
     * @param statement 微博文本
     * @param pic 本地图片路径
     * @return 服务器返回的结果，失败返回null
     */
    public HashMap uploadImageAndUpdate(String statement, String pic) {
        try {
            String url = "https://api.t.163.com/statuses/upload.json";
            ArrayList<KVPair> headers = new ArrayList<KVPair>();
            headers.add(new KVPair("Authorization", "OAuth2 " + accessToken));
            // Holds the local file path under the field name pic. It is passed in httpPost's file
            // slot, with a null parameter list.
            KVPair param = new KVPair("pic", pic);
            
            String rlt = httpClient.httpPost(url, null, param, headers, "statuses/upload.json", platformId);
            if(rlt != null && rlt.length() > 0) {
            	HashMap<String, Object> uploadResult = new JsonParser().parse(rlt);
            	
            	// A parsed reply without upload_image_url returns null and nothing is posted.
            	String picUrl = (String) uploadResult.get("upload_image_url");
            	if(picUrl == null) {
            		return null;
            	}
            	// The posted text is the image URL, one space, then the statement; for URL U and
            	// text "hi" the status is "U hi". Whatever updateStatus returns, including null,
            	// is returned.
            	return updateStatus(picUrl + " " + statement);
            }
        } catch(Throwable t) {
        	t.printStackTrace();
        }
        return null;
    }
 
}
