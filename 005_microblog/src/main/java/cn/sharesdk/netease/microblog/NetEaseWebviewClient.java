package cn.sharesdk.netease.microblog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.AuthorizeView;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;

/** Login page client: catches the redirect, closes the page and reports the token values. */
public class NetEaseWebviewClient extends AuthorizeWebviewClient {

	public NetEaseWebviewClient(AuthorizeView activity) {
		super(activity);
	}

	/**
	 * The redirect is checked here and in shouldOverrideUrlLoading, so it is caught whichever hook
	 * sees it.
	 */
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The redirect is compared without regard to case and never loaded.
		if (url.toLowerCase().startsWith(redirectUri.toLowerCase())) {
			view.stopLoading();
			activity.dismiss();
			handleRedirect(url);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.toLowerCase().startsWith(redirectUri.toLowerCase())) {
			view.stopLoading();
			activity.dismiss();
			handleRedirect(url);
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	// The token values come after '#'; both access_token and expires_in must be there.
	private synchronized void handleRedirect(String url) {
		if (listener == null) {
			return;
		}
		if (!url.contains("access_token") || !url.contains("expires_in")) {
			listener.onError(new Throwable(url));
			return;
		}
		Bundle values = new Bundle();
		try {
			for (String p : url.substring(url.indexOf('#') + 1).split("&")) {
				String[] arr = p.split("=", 2);
				values.putString(arr[0], arr[1]);
			}
		} catch (Throwable t) {
			listener.onError(t);
			return;
		}
		listener.onComplete(values);
	}
}
