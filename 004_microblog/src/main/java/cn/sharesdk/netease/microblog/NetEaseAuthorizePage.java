/*
 * Shows the web login page for the microblog's OAuth2 flow and turns its redirect into a result
 * for the listener. The constructor reads the authorize URL and redirect prefix from the shared
 * API object, so that object must be configured before the page is built. The web view loads that
 * URL, and its client watches each navigation, stopping at the one that starts with the redirect
 * prefix and parsing the token fields out of it.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.AbstractAuthorizePage;
import cn.sharesdk.framework.RegisterView;

/** 网易微博用户授权页面 */
public class NetEaseAuthorizePage extends AbstractAuthorizePage {
	private String authorizeUrl;
	private String redirectPrefix;
	
	public NetEaseAuthorizePage(Context context) {
		super(context);
		
		NetEaseMicroBlogApi api = NetEaseMicroBlogApi.getInstance();
		authorizeUrl = api.buildAuthorizeUrl(context);
		redirectPrefix = api.getRedirectUri();
	}
	
	protected RegisterView getBodyView(Context context) {
		RegisterView rv = new RegisterView(context);
		rv.getHeaderView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new HeaderClickThread(this).start();
			}
		});
		
		WebView wv = rv.getWebView();
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new AuthorizeWebViewClient());
		wv.loadUrl(authorizeUrl);
		
		return rv;
	}
	
	/**
	 * Back-key handling only runs when the superclass did not consume the key, and cancel is
	 * reported on key-down only, so one press gives one onCancel; the method returns false in
	 * every path.
	 */
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		if(!super.onKeyEvent(keyCode, event)) {
    		if(keyCode == KeyEvent.KEYCODE_BACK) {
    			if(event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
    				listener.onCancel();
    			}
    		}
    	}
		return false;
	}
	
	private class AuthorizeWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The prefix match ignores case; loading is stopped so the redirect target is never
			// fetched, and the page is dismissed before the listener is told.
			if (url.toLowerCase().startsWith(redirectPrefix.toLowerCase())) {
				view.stopLoading();
				dismiss();
				handleRedirect(url);
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(redirectPrefix.toLowerCase())) {
				view.stopLoading();
				dismiss();
				handleRedirect(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		/**
		 * Parses the URL fragment, e.g. a redirect ending in #access_token=abc&expires_in=3600
		 * gives a Bundle with access_token=abc and expires_in=3600; split with limit 2 keeps any
		 * further '=' inside the value, and a pair with no '=' throws on pair[1] and is reported
		 * through onError.
		 */
		private synchronized void handleRedirect(String url) {
			if(listener == null) {
				return;
			}
			
			// 自己尝试解析
			if(!url.contains("access_token") || !url.contains("expires_in")) {
				listener.onError(new Throwable());
				return;
			}
			Bundle values = new Bundle();
			try {
				// Without '#', indexOf gives -1 and the +1 makes it 0, so the whole URL is split
				// into pairs.
				String fragment = url.substring(url.indexOf('#') + 1);
				for (String p : fragment.split("&")) {
					String[] pair = p.split("=", 2);
					values.putString(pair[0], pair[1]);
				}
			} catch(Throwable t) {
				listener.onError(new Throwable());
				return;
			}
			listener.onComplete(values);
		}
	}
	
}
