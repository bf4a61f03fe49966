// Stand-in for the host framework's login helper of part 005: opens the login page for the
// platform it was made for.
package cn.sharesdk.framework;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeView;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;

public abstract class AuthorizeHelper {
	protected final Platform platform;

	public AuthorizeHelper(Platform platform) {
		this.platform = platform;
	}

	public int getPlatformId() {
		return platform.getPlatformId();
	}

	public abstract String getAuthorizeUrl();

	public abstract String getRedirectUri();

	public abstract AuthorizeWebviewClient getAuthorizeWebviewClient(AuthorizeView view);

	protected void openAuthorizePage(AuthorizeListener listener) {
		new AuthorizeView(this, listener).show(platform.getContext());
	}
}
