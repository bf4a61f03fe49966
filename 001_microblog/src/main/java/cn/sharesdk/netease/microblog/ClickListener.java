/*
 * Starts a new CloseKeyThread on each click, so the synchronous back-key send runs off the UI
 * thread.
 */
package cn.sharesdk.netease.microblog;

import android.view.View;

final class ClickListener implements View.OnClickListener {
	AuthorizeView authorizeView;
	
	ClickListener(AuthorizeView authorizeView) {
		this.authorizeView = authorizeView;
	}

	public void onClick(View v) {
		new CloseKeyThread(this).start();
	}
}
