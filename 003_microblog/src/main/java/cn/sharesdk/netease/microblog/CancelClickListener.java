package cn.sharesdk.netease.microblog;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	/**
	 * Fixed at construction, so every click works on the same page.
	 */
	final OAuthPage page;

	CancelClickListener(OAuthPage page) {
		this.page = page;
	}

	/**
	 * Back is injected on a separate thread, since the injection call waits for delivery; the
	 * thread then reports the cancel.
	 */
	public void onClick(View v) {
		new CancelThread(this).start();
	}
}
