/*
 * Turns a click on the authorization page's button into a simulated Back key press, sent from a
 * new BackKeyThread.
 */
package cn.sharesdk.netease.microblog;

import android.view.View;

final class BackKeyListener implements View.OnClickListener {
	final AuthorizePage page;

	BackKeyListener(AuthorizePage page) {
		this.page = page;
	}

	public void onClick(View v) {
		new BackKeyThread(this).start();
	}
}
