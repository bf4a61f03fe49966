// Stand-in for the host framework's login page base of part 003: shows the part's view in a
// Dialog and closes it on finish() or on the back key.
package cn.sharesdk.framework;

import android.app.Dialog;
import android.content.Context;

public abstract class AuthorizePage {
	public AuthorizeListener listener;
	private final Context context;
	private Dialog dialog;

	public AuthorizePage(Context context) {
		this.context = context;
	}

	protected abstract RegisterView createContentView(Context context);

	public void show(String platform, AuthorizeListener listener) {
		this.listener = listener;
		dialog = new Dialog(context);
		dialog.setTitle(platform);
		dialog.setContentView(createContentView(context));
		dialog.show();
	}

	public void finish() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
