/*
 * Resumes an action after authorization that was requested without a valid token. On success it
 * stores the token, expiry, refresh token and optional id through blog.a, and loads the tokens
 * into NetEaseApi. It then calls blog.c with the saved action and extra. Errors and cancellation
 * report that same action code.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.AuthorizeListener;

/** 授权完成后继续执行操作的监听器 */
final class RetryAuthListener implements AuthorizeListener {
	final int action;
	final NetEaseApi api;
	final Object extra;
	final NetEaseMicroBlog blog;

	RetryAuthListener(NetEaseMicroBlog blog, int action, NetEaseApi api,
							  Object extra) {
		this.blog = blog;
		this.action = action;
		this.api = api;
		this.extra = extra;
	}

	public void onError(Throwable t) {
		if (blog.c != null) {
			blog.c.onError(blog, action, t);
		}
	}

	public void onComplete(Bundle values) {
		/** 保存token到配置文件 */
		String token = values.getString("access_token");
		blog.a.putToken(token);

		/** 配置文件中保存Token过期时间 */
		long expiresIn = 0;
		try {
			// parseLong throws on a null or non-numeric value, leaving expiresIn at 0.
			expiresIn = Long.parseLong(values.getString("expires_in"));
		} catch (Throwable t) {
		}
		blog.a.putExpiresIn(expiresIn);

		String refreshToken = values.getString("refresh_token");
		blog.a.put("refresh_token", refreshToken);

		String weiboId = values.getString("id");
		// The id is present only when UserInfoThread fetched the user, so a failed lookup leaves
		// any earlier id stored.
		if (weiboId != null) {
			blog.a.putWeiboId(weiboId);
		}

		/** 保存Token */
		api.saveToken(token, refreshToken);
		blog.c(action, extra);
	}

	public void onCancel() {
		if (blog.c != null) {
			blog.c.onCancel(blog, action);
		}
	}

	public void startAuthorize() {
		new AuthorizePage(getContext()).a(NetEaseMicroBlog.NAME);
	}

	public Context getContext() {
		return blog.b;
	}
}
