// Stand-in for the person on the login page: finds the page now shown, reads the URL its WebView
// loaded, signs the named user in on the server replacement and hands the redirect URL to the
// WebView's client, as a device's WebView does; or presses the back key on the page.
package netease.server;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

public final class PageUser {
	private PageUser() {}

	/** Signs the user in and returns the redirect URL that the page got. */
	public static String signIn(ApiServer server, String screenName) {
		WebView web = webView();
		ShadowWebView shadow = shadowOf(web);
		String redirect = server.signIn(shadow.getLastLoadedUrl(), screenName);
		WebViewClient client = shadow.getWebViewClient();
		if (!client.shouldOverrideUrlLoading(web, redirect)) {
			// Unlike a device's WebView, the redirect is not loaded here; only onPageStarted is
			// called, so getLastLoadedUrl is unchanged.
			client.onPageStarted(web, redirect, null);
		}
		return redirect;
	}

	/** Presses the back key on the page now shown, lets the main thread run, and returns the page. */
	public static Dialog pressBack() {
		Dialog page = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	/** The WebView of the login page now shown. */
	public static WebView webView() {
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	private static WebView find(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
