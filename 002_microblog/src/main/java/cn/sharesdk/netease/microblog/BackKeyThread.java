/*
 * Sends one Back key down and up event through Instrumentation and waits for it, running on its
 * own thread instead of the click handler's.
 */
package cn.sharesdk.netease.microblog;

import android.app.Instrumentation;
import android.view.KeyEvent;

final class BackKeyThread extends Thread {
	final BackKeyListener clickListener;

	BackKeyThread(BackKeyListener clickListener) {
		this.clickListener = clickListener;
	}

	public void run() {
		new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
	}
}
