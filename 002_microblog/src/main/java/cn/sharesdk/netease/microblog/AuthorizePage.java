/*
 * Builds the web authorization screen. The constructor copies the listener, authorization URL and
 * redirect address from the NetEaseApi singleton, so credentials, redirect address and authorize
 * must be set before it is created. a(Context) wires a WebView to AuthWebViewClient and loads the
 * URL.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.webkit.WebView;

import cn.sharesdk.framework.AuthorizeListener;
import cn.sharesdk.framework.RegisterView;

/** web授权 */
public final class AuthorizePage extends cn.sharesdk.framework.a {
	AuthorizeListener authListener;
	private String authUrl;
	String redirectUri;

	public AuthorizePage(Context context) {
		super(context);
		NetEaseApi api = NetEaseApi.getInstance();
		authListener = api.getAuthListener();
		authUrl = api.buildAuthUrl();
		redirectUri = api.getRedirectUri();
	}

	/** 创建授权页面 */
	protected final RegisterView a(Context context) {
		RegisterView rv = new RegisterView(context);
		// A click on this view sends a Back key press through BackKeyListener.
		rv.a().setOnClickListener(new BackKeyListener(this));

		WebView webView = rv.b();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client reads authListener and redirectUri from this page when the redirect arrives.
		webView.setWebViewClient(new AuthWebViewClient(this));
		webView.loadUrl(authUrl);
		return rv;
	}
}
