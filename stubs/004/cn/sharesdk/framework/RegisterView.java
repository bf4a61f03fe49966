// Stand-in for the host framework's login page layout of part 004: a header that closes the page
// and a WebView.
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.webkit.WebView;

public class RegisterView extends LinearLayout {
	private final Button header;
	private final WebView webView;

	public RegisterView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		header = new Button(context);
		header.setText("Close");
		addView(header);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public Button getHeaderView() {
		return header;
	}

	public WebView getWebView() {
		return webView;
	}
}
