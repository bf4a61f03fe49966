/*
 * Runs off the WebView callback after a redirect and loads the parsed tokens into NetEaseApi. It
 * calls verifyCredentials and adds the user's id to the parameters under "id". It then passes the
 * parameters to the page listener's onComplete, even without an id when the lookup fails.
 */
package cn.sharesdk.netease.microblog;

import android.os.Bundle;

import java.util.HashMap;

final class UserInfoThread extends Thread {
	final Bundle params;
	final AuthWebViewClient webClient;

	UserInfoThread(AuthWebViewClient webClient, Bundle params) {
		this.webClient = webClient;
		this.params = params;
	}

	public void run() {
		/** 获取用户信息 */
		String token = params.getString("access_token");
		String refreshToken = params.getString("refresh_token");
		NetEaseApi api = NetEaseApi.getInstance();
		// Saved first because verifyCredentials reads the token from the singleton.
		api.saveToken(token, refreshToken);
		HashMap<String, Object> user = api.verifyCredentials();

		if (user == null) {
			webClient.page.authListener.onComplete(params);
		} else {
			// String.valueOf turns a missing id into the text "null".
			params.putString("id", String.valueOf(user.get("id")));
			if (webClient.page.authListener != null) {
				webClient.page.authListener.onComplete(params);
			}
		}
	}

}
