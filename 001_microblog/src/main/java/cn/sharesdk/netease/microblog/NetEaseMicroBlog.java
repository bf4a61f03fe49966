/*
 * Connects the microblog API to the AbstractWeibo framework by copying the key, secret and
 * redirect URI into the shared NetEaseApi before each call. Authorization runs through
 * AuthorizeView; on completion, the token, expiry, refresh token and user id are stored on a and
 * mirrored into NetEaseApi, and then b is called with the pending action. Results and failures go
 * to c, when set, tagged with an action code. Three hooks only report a cancel.
 */
package cn.sharesdk.netease.microblog;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.AuthorizeListener;

import java.util.HashMap;

public class NetEaseMicroBlog extends AbstractWeibo {
	public static final String NAME = "NetEaseMicroBlog";
	
	private String consumerKey;
	private String consumerSecret;
	private String redirectUri;
	
	public int getPlatformId() {
		return 4;
	}
	
	public String getName() {
		return NAME;
	}
	
	public int getVersion() {
		return 1;
	}
	
	public NetEaseMicroBlog(Context context) {
		super(context);
	}
	
	// Reads the app settings
	protected final void a() {
		// These fields feed every setAppCredentials and setRedirectUri call below; if one is null,
		// the authorize URL simply omits client_id or redirect_uri.
		this.consumerKey = c("ConsumerKey");
		this.consumerSecret = c("ConsumerSecret");
		this.redirectUri = c("RedirectUri");
	}

	// Starts the authorization flow
	protected final void b() {
		NetEaseApi api = NetEaseApi.getInstance();
		api.setAppCredentials(this.consumerKey, this.consumerSecret);
		api.setRedirectUri(this.redirectUri);
		// authorize stores this listener and AuthorizeView reads it back. Its onComplete runs on
		// the thread started in parseToken.
		api.authorize(new AuthorizeListener() {
			public void startAuthorize() {
				AuthorizeView view = new AuthorizeView(getContext());
				view.a(NAME);
			}
			public void onError(Throwable t) {
				if (NetEaseMicroBlog.this.c != null) {
					NetEaseMicroBlog.this.c.onError(NetEaseMicroBlog.this, 1, t);
				}
			}
			public void onComplete(Bundle values) {
				String token = values.getString("access_token");
				NetEaseMicroBlog.this.a.putToken(token);
				// A missing or non-numeric expires_in leaves the expiry at 0 instead of failing.
				long expiresIn = 0;
				try {
					expiresIn = Long.parseLong(values.getString("expires_in"));
				} catch(Throwable t) {}
				NetEaseMicroBlog.this.a.putExpiresIn(expiresIn);

				String refreshToken = values.getString("refresh_token");
				NetEaseMicroBlog.this.a.put("refresh_token", refreshToken);

				String weiboId = values.getString("id");
				// id is absent when the user lookup after login failed, and the stored id is then
				// left as it was.
				if (weiboId != null) {
					NetEaseMicroBlog.this.a.putWeiboId(weiboId);
				}

				NetEaseApi api = NetEaseApi.getInstance();
				api.setToken(token, refreshToken);
				NetEaseMicroBlog.this.b(1, null);
			}
			public void onCancel() {
				if (NetEaseMicroBlog.this.c != null) {
					NetEaseMicroBlog.this.c.onCancel(NetEaseMicroBlog.this, 1);
				}
			}
			public Context getContext() {
				return NetEaseMicroBlog.this.b;
			}
		});
	}

	// Returns true if a valid token exists, otherwise authorizes and runs the action afterwards
	protected final boolean a(final int action, final Object extra) {
		String token = this.a.getToken();
		
		final NetEaseApi api = NetEaseApi.getInstance();
		api.setAppCredentials(this.consumerKey, this.consumerSecret);
		api.setRedirectUri(this.redirectUri);
		// A null, empty or not isValid token starts authorization and returns false. The listener
		// captures action and extra so that b resumes them after login, and errors or cancels
		// report the same action.
		if (token == null || token.length() <= 0 || !isValid()) {
			api.authorize(new AuthorizeListener() {
				public void startAuthorize() {
					AuthorizeView view = new AuthorizeView(getContext());
					view.a(NAME);
				}
				public void onError(Throwable t) {
					if (NetEaseMicroBlog.this.c != null) {
						NetEaseMicroBlog.this.c.onError(NetEaseMicroBlog.this, action, t);
					}
				}
				public void onComplete(Bundle values) {
					String token = values.getString("access_token");
					NetEaseMicroBlog.this.a.putToken(token);
					long expiresIn = 0;
					try {
						expiresIn = Long.parseLong(values.getString("expires_in"));
					} catch(Throwable t) {}
					NetEaseMicroBlog.this.a.putExpiresIn(expiresIn);

					String refreshToken = values.getString("refresh_token");
					NetEaseMicroBlog.this.a.put("refresh_token", refreshToken);

					String weiboId = values.getString("id");
					if (weiboId != null) {
						NetEaseMicroBlog.this.a.putWeiboId(weiboId);
					}

					api.setToken(token, refreshToken);
					NetEaseMicroBlog.this.b(action, extra);
				}
				public void onCancel() {
					if (NetEaseMicroBlog.this.c != null) {
						NetEaseMicroBlog.this.c.onCancel(NetEaseMicroBlog.this, action);
					}
				}
				public Context getContext() {
					return NetEaseMicroBlog.this.b;
				}
			});
			return false;
		} else {
			// With a usable token, the stored tokens are only loaded into NetEaseApi, so the next
			// request carries them.
			api.setToken(token, this.a.get("refresh_token"));
		}
		return true;
	}

	// Shares a status, with an image if one is given
	protected final void a(AbstractWeibo.ShareParams params) {
		ShareParams shareParams;
		// Wrapping a base ShareParams copies only text, so imagePath stays null and the plain
		// status request is used.
		if (!(params instanceof ShareParams)) {
			shareParams = new ShareParams(params);
		} else {
			shareParams = (ShareParams) params;
		}
		
		NetEaseApi api = NetEaseApi.getInstance();
		api.setAppCredentials(this.consumerKey, this.consumerSecret);
		api.setRedirectUri(this.redirectUri);
		HashMap res;
		if (shareParams.imagePath == null) {
			res = api.updateStatus(shareParams.text);
		} else {
			res = api.uploadAndUpdateStatus(shareParams.text, shareParams.imagePath);
		}
		
		// Any failed request, including an image upload, reports code 9 with an empty Throwable.
		if (res == null) {
			if (this.c != null) {
				this.c.onError(this, 9, new Throwable());
			}
			return;
		}
		
		// b(HashMap) later removes this entry to choose the result type.
		res.put("ShareParams", shareParams);
		if (this.c != null) {
			this.c.onComplete(this, 9, res);
		}
	}

	protected final void a(String accessToken) {
		if (this.c != null) {
			this.c.onCancel(this, 6);
		}
	}

	protected final void a(int actionId, int functionId, String shareInfo) {
		if (this.c != null) {
			this.c.onCancel(this, 7);
		}
	}

	// Fetches the current user, or the named user if one is given
	protected final void b(String followName) {
		NetEaseApi api = NetEaseApi.getInstance();
		api.setAppCredentials(this.consumerKey, this.consumerSecret);
		api.setRedirectUri(this.redirectUri);
		final HashMap res;
		if (followName == null) {
			res = api.fetchCurrentUser();
		} else {
			res = api.fetchUserInfo(followName);
		}

		if (res == null) {
			if (this.c != null) {
				this.c.onError(this, 8, new Throwable());
			}
			return;
		}

		// If screen_name is missing, String.valueOf stores the text "null" as the nickname.
		this.a.put("nickname", String.valueOf(res.get("screen_name")));
		if (this.c != null) {
			this.c.onComplete(this, 8, res);
		}
	}

	protected final void b(int actionId, int functionId, String followName) {
		if (this.c != null) {
			this.c.onCancel(this, 2);
		}
	}

	// Converts a user info response
	protected final HashMap a(HashMap data) {
		HashMap res = new HashMap();
		res.put("userid", data.get("id"));
		return res;
	}

	// Converts a share response; type 3 when share params were attached, else 1
	protected final HashMap b(HashMap data) {
		HashMap res = new HashMap();
		res.put("contentid", data.get("id"));
		// remove both reads and strips the entry, so data no longer holds the ShareParams
		// afterwards.
		ShareParams sp = (ShareParams) data.remove("ShareParams");
		if (sp != null) {
			res.put("type", 3);
		} else {
			res.put("type", 1);
		}
		
		return res;
	}
	
	/**
	 * The copying constructor takes only text, so imagePath must be set on this subclass directly.
	 */
	public static class ShareParams extends AbstractWeibo.ShareParams {
		public String imagePath;
		
		public ShareParams() {}
		public ShareParams(AbstractWeibo.ShareParams shareParams) {
			this.text = shareParams.text;
		}
	}
}
