// Stand-in for the host framework's login page of part 005: a WebView in a Dialog, loading the
// helper's authorize URL with the helper's WebView client; closes on dismiss() or on the back key,
// which reports the cancel to the listener.
package cn.sharesdk.framework.authorize;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import cn.sharesdk.framework.AuthorizeHelper;

public class AuthorizeView {
	private final AuthorizeHelper helper;
	private final AuthorizeListener listener;
	private Dialog dialog;

	public AuthorizeView(AuthorizeHelper helper, AuthorizeListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	public AuthorizeHelper getHelper() {
		return helper;
	}

	public AuthorizeListener getListener() {
		return listener;
	}

	public void show(Context context) {
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(helper.getAuthorizeWebviewClient(this));
		webView.loadUrl(helper.getAuthorizeUrl());
		dialog = new Dialog(context);
		dialog.setContentView(webView);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				listener.onCancel();
			}
		});
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
