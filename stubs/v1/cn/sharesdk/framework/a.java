// Stand-in for the host framework's login page base (parts 001 and 002): shows the part's view
// in a Dialog and closes it on a() or on the back key.
package cn.sharesdk.framework;

import android.app.Dialog;
import android.content.Context;

public abstract class a {
	private final Context context;
	private Dialog dialog;

	public a(Context context) {
		this.context = context;
	}

	protected abstract RegisterView a(Context context);

	/** Shows the page for the named platform. */
	public void a(String platform) {
		dialog = new Dialog(context);
		dialog.setTitle(platform);
		dialog.setContentView(a(context));
		dialog.show();
	}

	/** Closes the page. */
	public void a() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
