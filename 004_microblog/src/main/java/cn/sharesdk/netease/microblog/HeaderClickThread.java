package cn.sharesdk.netease.microblog;

import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.View;

/**
 * Started once per press. A Thread cannot be started twice, so every press needs a new instance.
 */
final class HeaderClickThread extends Thread {
	final View.OnClickListener clickListener;

	HeaderClickThread(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	// Presses back to close the page; sendKeyDownUpSync must not run on the UI thread.
	public void run() {
		new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
	}
}
