/*
 * Handles an explicit authorization request. On success it stores the token, expiry, refresh token
 * and optional id through blog.a and loads the tokens into NetEaseApi, then calls blog.c(1, null).
 * Errors and cancellation are reported with action code 1.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.AuthorizeListener;

/** 授权监听器 */
final class WeiboAuthListener implements AuthorizeListener {
	final NetEaseApi api;
	final NetEaseMicroBlog blog;

	WeiboAuthListener(NetEaseMicroBlog blog, NetEaseApi api) {
		this.blog = blog;
		this.api = api;
	}

	public void onError(Throwable t) {
		if (blog.c != null) {
			blog.c.onError(blog, 1, t);
		}
	}

	public void onComplete(Bundle values) {
		/** 保存token到配置文件 */
		String token = values.getString("access_token");
		blog.a.putToken(token);

		/** 配置文件中保存Token过期时间 */
		long expiresIn = 0;
		try {
			// A null or non-numeric expires_in makes parseLong throw, so the stored expiry becomes
			// 0.
			expiresIn = Long.parseLong(values.getString("expires_in"));
		} catch (Throwable t) {
		}
		blog.a.putExpiresIn(expiresIn);

		String refreshToken = values.getString("refresh_token");
		blog.a.put("refresh_token", refreshToken);

		String weiboId = values.getString("id");
		// Set only when UserInfoThread found the user; otherwise any earlier stored id stays.
		if (weiboId != null) {
			blog.a.putWeiboId(weiboId);
		}

		/** 保存Token */
		api.saveToken(token, refreshToken);
		blog.c(1, null);
	}

	public void onCancel() {
		if (blog.c != null) {
			blog.c.onCancel(blog, 1);
		}
	}

	public void startAuthorize() {
		// Creates the page with blog's context, then calls its a method with the platform name.
		new AuthorizePage(getContext()).a(NetEaseMicroBlog.NAME);
	}

	public Context getContext() {
		return blog.b;
	}
}
