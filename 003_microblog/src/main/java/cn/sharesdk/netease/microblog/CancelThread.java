/*
 * Runs off the UI thread to inject a synchronous Back key press, then reports cancellation through
 * the authorize page's listener when one is set.
 */
package cn.sharesdk.netease.microblog;

import android.app.Instrumentation;
import android.view.KeyEvent;

class CancelThread extends Thread {
	final CancelClickListener listener;
	
	CancelThread(CancelClickListener l) {
		listener = l;
	}
	
	// 模拟返回键，然后通知授权取消
	public void run() {
		Instrumentation inst = new Instrumentation();
		inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
        if(listener.page.listener != null) {
        	listener.page.listener.onCancel();
        }
	}
	
}
