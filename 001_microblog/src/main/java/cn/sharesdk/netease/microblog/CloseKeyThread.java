package cn.sharesdk.netease.microblog;

import android.app.Instrumentation;
import android.view.KeyEvent;

final class CloseKeyThread extends Thread {
	final ClickListener clickListener;
	
	CloseKeyThread(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	// Simulates a back key press to close the page
	public void run() {
		Instrumentation inst = new Instrumentation();
		// The back press closes the login page the same way the system back key would.
		inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
	}
}
