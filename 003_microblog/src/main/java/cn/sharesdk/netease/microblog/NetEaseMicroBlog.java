/*
 * Adapts the NetEase microblog to the AbstractWeibo framework. It reads the consumer key, secret
 * and redirect URI from developer info and copies them into the NetEaseApi singleton before
 * authorizing or reusing a token. Authorization runs through OAuthPage. A successful result stores
 * the token, expiry and refresh token in db, then resumes the pending action through
 * afterAuthorize. Sharing and user lookups call the API synchronously on the calling thread and
 * report each result or failure to the framework listener.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.AuthorizeListener;
import cn.sharesdk.framework.Logger;
import cn.sharesdk.framework.statistics.ShareEvent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网易微博（t.163.com）的分享接口
 */
public class NetEaseMicroBlog extends AbstractWeibo {
	/** 平台名称，用于区分平台 */
	public static final String NAME = "NetEaseMicroBlog";
	/**
	 * Filled by initDevInfo and pushed into NetEaseApi each time authorize or refreshToken runs,
	 * since the singleton is configured only through its setters.
	 */
	private String consumerKey;
	private String consumerSecret;
	private String redirectUri;
	
	public NetEaseMicroBlog(Context context) {
		super(context);
	}
	
	/** 初始化应用信息
	 */
	protected void initDevInfo(String platformName) {
		consumerKey = getDevInfo("ConsumerKey");
		consumerSecret = getDevInfo("ConsumerSecret");
		redirectUri = getDevInfo("RedirectUri");
	}
	
	/** 获取平台的id
	 * 
	 * @return 返回平台id
	 */
	public int getPlatformId() {
		// The same literal is passed to NetEaseApi.setPlatformId in authorize and refreshToken, so
		// the three must stay equal.
		return 4;
	}
	
	/** 获取平台的唯一标识
	 * 
	 * @return 平台标识
	 */
	public String getName() {
		return NetEaseMicroBlog.NAME;
	}
	
	public int getVersion() {
		return 1;
	}
	
	/**
	 * 授权。授权成功后保存token并继续执行后续操作。
	 */
	protected void authorize() {
        final NetEaseApi api = NetEaseApi.getInstance();
        api.setPlatformId(4);
        api.setClientId(consumerKey, consumerSecret);
        api.setRedirectUri(redirectUri);
        
        // startAuthorize hands this listener to OAuthPage, which later calls onComplete, onError
        // or onCancel on it from the web view's callbacks.
        api.authorize(new AuthorizeListener() {
			
			public void startAuthorize() {
				new OAuthPage(getContext()).show(NAME, this);
			}
			
			public void onError(Throwable t) {
				if(listener != null) {
            		listener.onError(NetEaseMicroBlog.this, 1, t);
            	}
			}
			
			public void onComplete(Bundle values) {
                // 保存token
                String token = values.getString("access_token");
                db.putToken(token);
                
                // A missing or non-numeric expires_in makes parseLong throw, and the catch leaves
                // expiresIn at 0 instead of failing the whole authorization.
                long expiresIn = 0;
                try {
                	expiresIn = Long.parseLong(values.getString("expires_in"));
                } catch(Throwable t) {}
                db.putExpiresIn(expiresIn);
                
                String refreshToken = values.getString("refresh_token");
                db.put("refresh_token", refreshToken);
                // The token is set on the API before afterAuthorize so the resumed action's
                // requests carry it.
                api.setAccessToken(token, refreshToken);
                
                afterAuthorize(1, null);
			}
			
			public void onCancel() {
				if(listener != null) {
            		listener.onCancel(NetEaseMicroBlog.this, 1);
            	}
			}
			
			public Context getContext() {
				return context;
			}
		});
	}
	
	/** 
	 * 授权信息有效时，将已保存的token设置到接口中；
	 * 否则重新授权。
     */
	protected boolean refreshToken(int action, Object extra) {
        // With a valid stored session the API is reconfigured from db and true is returned.
        // Otherwise authorization starts for the same action and extra, and false is returned
        // without running the action.
        if(isValid()) {
            NetEaseApi api = NetEaseApi.getInstance();
            api.setPlatformId(4);
            api.setClientId(consumerKey, consumerSecret);
            api.setRedirectUri(redirectUri);
            
            String refreshToken = db.get("refresh_token");
            api.setAccessToken(db.getToken(), refreshToken);
            return true;
        } else {
            authorizeForAction(action, extra);
            return false;
        }
	}
	
	/** 
	 * 分享功能实现的方法
	 * 
	 * @param shareParams 分享参数
     */
	protected void shareContent(AbstractWeibo.ShareParams shareParams) {
		NetEaseMicroBlog.ShareParams sp;
		// A generic params object is copied into this platform's subclass, carrying only text and
		// imagePath, so the rest of the method works with one type.
		if(!(shareParams instanceof NetEaseMicroBlog.ShareParams)) {
			sp = new NetEaseMicroBlog.ShareParams(shareParams);
		} else {
			sp = (NetEaseMicroBlog.ShareParams) shareParams;
		}
		
		NetEaseApi api = NetEaseApi.getInstance();
		HashMap<String, Object> result = null;
		String text = processText(sp.text, false);
		// A null imagePath posts text only; any non-null path goes through the upload and then the
		// status update.
		if(sp.imagePath == null) {
			result = api.updateStatus(text);
		} else {
			result = api.uploadImageAndUpdate(text, sp.imagePath);
		}
		
		// A null reply, or one with an error_code or error key, is reported with the same message
		// in every case. On success the reply map gains a ShareParams entry before it reaches
		// onComplete.
		if (result == null || result.containsKey("error_code") || result.containsKey("error")) {
			if(listener != null) {
        		listener.onError(this, 9, new Throwable(" response is null"));
        	}
		} else {
			result.put("ShareParams", sp);
			if(listener != null) {
        		listener.onComplete(this, 9, result);
        	}
		}
	}
	
	/** 
     * 通知监听器操作已取消
    */
	protected void onAuthCancel(String message) {
		if(listener != null) {
    		listener.onCancel(this, 6);
    	}
	}
	
	/** 
	 * 通知监听器操作已取消
	 */
	protected void onOperationCancel(int action, int state, String message) {
		if(listener != null) {
    		listener.onCancel(this, 7);
    	}
	}
	
	/**
	 * 获取用户资料。screenName为null时获取当前授权用户的资料并保存其id和昵称。
	 * @param screenName 用户的screen name，可为null
	 */
	protected void fetchUserInfo(String screenName) {
		HashMap<String, Object> apiUser = null;
        NetEaseApi api = NetEaseApi.getInstance();
        if(screenName == null) {
        	apiUser = api.getCurrentUser();
        } else {
        	apiUser = api.getUserByScreenName(screenName);
        }
        if (apiUser == null || apiUser.containsKey("error_code") || apiUser.containsKey("error")) {
        	if(listener != null) {
        		listener.onError(this, 8, new Throwable(" response is null"));
        	}
          } else {
              // 获取成功，记录用户资料
              Logger.log("%s get user infor response %s", NAME, apiUser);
              // Only the authorized user's own profile is saved; a lookup by screen name leaves db
              // unchanged. String.valueOf turns a missing field into the text "null".
              if(screenName == null) {
	              db.putWeiboId(String.valueOf(apiUser.get("id")));
	              db.put("nickname", String.valueOf(apiUser.get("screen_name")));
              }
              if(listener != null) {
          		listener.onComplete(this, 8, apiUser);
          	  }
          }
	}
	
	/**
	 * 通知监听器操作已取消
	 */
	protected void onFollowCancel(int action, int state, String message) {
		if(listener != null) {
    		listener.onCancel(this, 2);
    	}
	}
	
	/** 构建分享数据
		@param params 分享参数
		@param res 分享接口返回的结果
	 */
	protected ShareEvent.ShareContent buildShareData(AbstractWeibo.ShareParams params, 
			HashMap res) {
		// params must be this platform's ShareParams, as built by shareContent; a plain base
		// instance throws ClassCastException here.
		NetEaseMicroBlog.ShareParams sp = (NetEaseMicroBlog.ShareParams) params;
		ShareEvent.ShareContent content = new ShareEvent.ShareContent();
		content.text = sp.text;
		if(res != null) {
			content.weiboId = String.valueOf(res.get("id"));
			// 提取微博文本中的126.fm短链接
			String text = String.valueOf(res.get("text"));
			if(text != null && text.indexOf("126.fm") != -1) {
				// Only the first match is added. A link whose code has 4 to 10 letters or digits
				// is taken whole, and a longer code is cut at ten characters because the pattern
				// has no end anchor.
				Pattern p = Pattern.compile("http://126.fm/[0-9a-zA-Z]{4,10}");
				Matcher m = p.matcher(text);
				if(m.find()) {
					content.urls.add(m.group(0));
				}
			}
			content.response = res;
		}
		return content;
	}
	
	/** 网易微博的分享参数类 */
	public static class ShareParams extends AbstractWeibo.ShareParams {
		/** 新建一个空的参数实例 */
		public ShareParams() {
		}
		
		/** 使用一个AbstractWeibo.ShareParams创建参数实例 */
		public ShareParams(AbstractWeibo.ShareParams sp) {
			// Only text and imagePath are copied from the source parameters.
			text = sp.text;
			imagePath = sp.imagePath;
		}
	}
}
