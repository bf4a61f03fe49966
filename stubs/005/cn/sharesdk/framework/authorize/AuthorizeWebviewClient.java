// Stand-in for the host framework's login page WebView client base of part 005: gives a
// platform's client the page, its redirect URI and its listener.
package cn.sharesdk.framework.authorize;

import android.webkit.WebViewClient;

public abstract class AuthorizeWebviewClient extends WebViewClient {
	protected final AuthorizeView activity;
	protected final String redirectUri;
	protected final AuthorizeListener listener;

	public AuthorizeWebviewClient(AuthorizeView activity) {
		this.activity = activity;
		redirectUri = activity.getHelper().getRedirectUri();
		listener = activity.getListener();
	}
}
