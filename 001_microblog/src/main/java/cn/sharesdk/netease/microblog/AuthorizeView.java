/*
 * Shows the authorize page in a WebView and captures the redirect that carries the access token.
 * The constructor copies the listener, authorize URL and redirect URI from the shared NetEaseApi,
 * so NetEaseApi's setters and authorize must have run first. When a load reaches the redirect URI,
 * the client stops loading, calls a() and parses the URL fragment. A background thread then stores
 * the token in NetEaseApi, looks up the current user and hands the bundle to the listener.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.AuthorizeListener;
import cn.sharesdk.framework.RegisterView;

import java.util.HashMap;

public final class AuthorizeView extends cn.sharesdk.framework.a {
	private String authorizeUrl;
	private String redirectUrl;
	private AuthorizeListener listener;
	
	public AuthorizeView(Context context) {
		super(context);
		NetEaseApi api = NetEaseApi.getInstance();
		this.listener = api.getListener();
		this.authorizeUrl = api.buildAuthorizeUrl();
		this.redirectUrl = api.getRedirectUri();
	}

	/**
	 * The WebViewClient is installed before loadUrl so that even the first navigation is checked
	 * against the redirect URI.
	 */
	protected final RegisterView a(Context context) {
		RegisterView view = new RegisterView(context);
		View btn = view.a();
		btn.setOnClickListener(new ClickListener(this));
		
		WebView webView = view.b();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebRedirectClient());
		webView.loadUrl(this.authorizeUrl);
		return view;
	}

    private final class WebRedirectClient extends WebViewClient {
        /**
         * Both sides are lowercased, so a URL that differs from the redirect URI only in letter
         * case still matches.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		if(url.toLowerCase().startsWith(AuthorizeView.this.redirectUrl.toLowerCase())) {
   				view.stopLoading();
   				AuthorizeView.this.a();
   				parseToken(url);
    		} else {
    			super.onPageStarted(view, url, favicon);
    		}
        }
    	
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Only the redirect URI is lowercased here. Returning true after parsing keeps the
        	// WebView from loading the redirect itself.
        	if(url.startsWith(AuthorizeView.this.redirectUrl.toLowerCase())) {
        		view.stopLoading();
        		AuthorizeView.this.a();
                parseToken(url);
   				return true;
    		}
    		return super.shouldOverrideUrlLoading(view, url);
        }
        
        // Reads the token parameters from the URL fragment
		private synchronized void parseToken(String url) {
        	if (AuthorizeView.this.listener == null) {
        		return;
        	}
        	
            // Both keys only need to appear somewhere in the URL; if either is absent, the
            // listener gets an error and nothing is parsed.
            if (!url.contains("access_token") || !url.contains("expires_in")) {
            	AuthorizeView.this.listener.onError(new Throwable());
				return;
            }
            
            final Bundle bundle = new Bundle();
            try {
            	url = url.substring(url.indexOf('#') + 1);
    			
    			for (String s : url.split("&")) {
                    // The limit of 2 keeps any '=' inside a value. For example,
                    // "access_token=abc&expires_in=3600" gives two entries, and a pair without '='
                    // makes pairs[1] throw, which the catch turns into onError.
                    String pairs[] = s.split("=", 2);
                    bundle.putString(pairs[0], pairs[1]);
                }
            } catch (Throwable t) {
            	AuthorizeView.this.listener.onError(new Throwable());
            	return;
            }
            
			// This runs off the calling thread because fetchCurrentUser makes a request. setToken
			// must come first because that request sends the stored token. If the lookup fails,
			// the bundle is still reported, just without "id".
			new Thread() {    			
    			public void run() {
    				NetEaseApi api = NetEaseApi.getInstance();
    				api.setToken(bundle.getString("access_token"), bundle.getString("refresh_token"));
    				HashMap res = api.fetchCurrentUser();
    				if (res == null) {
    					AuthorizeView.this.listener.onComplete(bundle);
    					return;
    				}
    				bundle.putString("id", String.valueOf(res.get("id")));
    				if (AuthorizeView.this.listener != null) {
    					AuthorizeView.this.listener.onComplete(bundle);
    				}
    			}
			}.start();
        }
    }
}
