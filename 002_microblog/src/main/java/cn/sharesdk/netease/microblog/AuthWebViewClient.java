/*
 * Watches the authorization WebView for navigation to the redirect address. When a matching URL
 * starts, it stops loading, calls page.a() and parses the URL's parameters. Parsed values go to a
 * UserInfoThread, while a reply without a token or a parse failure is reported to the page's
 * listener through onError.
 */
package cn.sharesdk.netease.microblog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AuthWebViewClient extends WebViewClient {
	final AuthorizePage page;

	AuthWebViewClient(AuthorizePage page) {
		this.page = page;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.toLowerCase().startsWith(page.redirectUri.toLowerCase())) {
			view.stopLoading();
			page.a();
			handleRedirect(url);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(page.redirectUri.toLowerCase())) {
			view.stopLoading();
			page.a();
			handleRedirect(url);
			return true;
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/** 解析回调地址中的授权参数 */
	private synchronized void handleRedirect(String url) {
		if (page.authListener != null) {
			// Both keys must appear somewhere in the URL; otherwise the reply is treated as a
			// failed authorization.
			if (url.contains("access_token") && url.contains("expires_in")) {
				Throwable t = null;
				Bundle values = new Bundle();
				try {
					// For "cb#access_token=x&expires_in=60" the pairs are access_token=x and
					// expires_in=60. Without a '#', indexOf gives -1 and the whole URL is parsed.
					// The limit of 2 keeps any '=' inside a value.
					url = url.substring(url.indexOf("#") + 1);
					for (String v : url.split("&")) {
						String[] pair = v.split("=", 2);
						values.putString(pair[0], pair[1]);
					}
				} catch (Throwable e) {
					t = e;
				}

				if (t != null) {/** 解析出错 */
					page.authListener.onError(new Throwable());
				} else {
					// The token is only saved here; the user lookup runs on its own thread.
					new UserInfoThread(this, values).start();
				}
			} else {
				page.authListener.onError(new Throwable());
			}
		}
	}
}
