/*
 * Shows the NetEase authorize web page in a RegisterView and watches its navigation for the
 * redirect URI. When the redirect is reached, the page stops loading and closes, and the token
 * parameters in the URL fragment are parsed into a Bundle for the listener. The authorize URL and
 * redirect prefix are read from NetEaseApi at construction, so the API must be configured before
 * the page is created.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.AuthorizePage;
import cn.sharesdk.framework.RegisterView;

public class OAuthPage extends AuthorizePage {
	private String authorizeUrl;
	private String redirectPrefix;
	
	public OAuthPage(Context context) {
		super(context);
        
        NetEaseApi api = NetEaseApi.getInstance();
        authorizeUrl = api.buildAuthorizeUrl(context);
        redirectPrefix = api.getRedirectUri();
	}
	
	protected RegisterView createContentView(Context context) {
		final RegisterView v = new RegisterView(context);
		v.getCancelButton().setOnClickListener(new CancelClickListener(this));
		
        WebView webView = v.getWebView();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.loadUrl(authorizeUrl);
        return v;
	}
	
	private class AuthWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// onPageStarted and shouldOverrideUrlLoading can both catch the redirect. This check
			// ignores case on both sides, while the other lowercases only the prefix.
			if (url.toLowerCase().startsWith(redirectPrefix.toLowerCase())) {
				view.stopLoading();
				finish();
				parseCallback(url);
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(redirectPrefix.toLowerCase())) {
				view.stopLoading();
				finish();
				parseCallback(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		// 解析回调地址中“#”之后的参数
		private synchronized void parseCallback(String url) {
			if (listener == null) {
				return;
			}
			// Both names only need to appear somewhere in the URL. Any other redirect, such as an
			// error reply, reaches onError with an empty Throwable.
			if (url.contains("access_token") && url.contains("expires_in")) {
				Bundle values = new Bundle();
				try {
			        // Without a '#' the whole URL is parsed. For a fragment
			        // "access_token=abc&expires_in=3600", the keys map to "abc" and "3600". split
			        // with limit 2 keeps any '=' inside a value. A piece with no '=' makes pair[1]
			        // throw, which is reported as an error.
			        String fragment = url.substring(url.indexOf('#') + 1);
			        for (String s : fragment.split("&")) {
			            String[] pair = s.split("=", 2);
			            values.putString(pair[0], pair[1]);
			        }
				} catch(Throwable t) {
					listener.onError(new Throwable());
					return;
				}
		        listener.onComplete(values);
			} else {
				listener.onError(new Throwable());
			}
		}
	}
}
