// Stand-in for the host framework's login page base of part 004: shows the part's view in a
// Dialog, lets onKeyEvent see each key first, and closes on dismiss() or on the back key.
package cn.sharesdk.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public abstract class AbstractAuthorizePage {
	protected AuthorizeListener listener;
	private final Context context;
	private Dialog dialog;

	public AbstractAuthorizePage(Context context) {
		this.context = context;
	}

	protected abstract RegisterView getBodyView(Context context);

	public void show(String platform, AuthorizeListener listener) {
		this.listener = listener;
		dialog = new Dialog(context);
		dialog.setTitle(platform);
		dialog.setContentView(getBodyView(context));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				return onKeyEvent(keyCode, event);
			}
		});
		dialog.show();
	}

	/** Sees each key of the page first; true when the key was handled. */
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
