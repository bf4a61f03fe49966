/*
 * Assembles the authorization page URL from a lazily created shared instance. The fixed endpoint
 * is followed by each non-empty field as a query parameter, in a fixed order. Values are appended
 * as given, with no URL encoding.
 */
package cn.sharesdk.netease.microblog;

public final class OAuthConfig {
	/**
	 * Replaced by setAppKey and setAppSecret; neither value is written into the URL by buildUrl.
	 */
	private String appKey="YOUR_APP_KEY";
	private String appSecret="YOUR_APP_SECRET";

	private final String authorizePath = "oauth2/authorize";

	private final String accessTokenPath = "oauth2/access_token";

	private String clientId;

	private String redirectUri;

	private String responseType;

	private String state;

	private String display;

	private static OAuthConfig instance;

	public final void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public final void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public final void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public final void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public final void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public final void setDisplay(String display) {
		this.display = display;
	}

	public static OAuthConfig getInstance() {
		if (instance == null) {
			instance = new OAuthConfig();
		}
		return instance;
	}

	/**
	 * 构造Web版OAuth的地址，在WebView中打开该地址
	 */
	public final String buildUrl() {
		StringBuffer url = new StringBuffer();

		// 1. 添加入口地址
		url.append("https://api.t.163.com/" + authorizePath + "?");

		// 2. 添加必选字段
		if (!isEmpty(this.clientId))
			url.append("&client_id=" + this.clientId);
        if (!isEmpty(this.redirectUri))
			url.append("&redirect_uri=" + this.redirectUri);
        if (!isEmpty(this.responseType))
			url.append("&response_type=" + this.responseType);

		// 3. 添加可选字段
		if (!isEmpty(this.state))
			url.append("&state=" + this.state);

		// 4. 处理显示样式
		if (!isEmpty(this.display))
			url.append("&display=" + display);

		return url.toString();
	}

	/**
	 * Null and "" both count as empty, so the parameter is left out of the URL.
	 */
	private static boolean isEmpty(String str) {
		return ((null == str) || (str.length() == 0));

	}

}
