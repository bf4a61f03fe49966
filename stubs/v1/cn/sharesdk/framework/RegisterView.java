// Stand-in for the host framework's login page layout (parts 001 and 002): a close button and a
// WebView.
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.webkit.WebView;

public class RegisterView extends LinearLayout {
	private final Button close;
	private final WebView webView;

	public RegisterView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		close = new Button(context);
		close.setText("Close");
		addView(close);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The close button. */
	public Button a() {
		return close;
	}

	/** The WebView. */
	public WebView b() {
		return webView;
	}
}
