// Stand-in for the host framework's login page layout of part 003: a cancel button and a WebView.
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.webkit.WebView;

public class RegisterView extends LinearLayout {
	private final Button cancel;
	private final WebView webView;

	public RegisterView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		cancel = new Button(context);
		cancel.setText("Cancel");
		addView(cancel);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public Button getCancelButton() {
		return cancel;
	}

	public WebView getWebView() {
		return webView;
	}
}
