/*
 * Assembles the OAuth2 authorize URL from fields that callers set beforehand through the setters.
 * getInstance hands out one lazily created object, so its field values persist between builds.
 * NetEaseApi sets the fields it needs and then calls buildAuthorizeUrl in one sequence.
 */
package cn.sharesdk.netease.microblog;

public final class AuthorizeUrlBuilder {
	private String appKey = "YOUR_APP_KEY";
	private String appSecret = "YOUR_APP_SECRET";
	private String responseType;
	private String clientId;
	private String redirectUri;
	private String display;
	private final String authorizePath = "oauth2/authorize";
	private final String accessTokenPath = "oauth2/access_token";
	private String state;
	private static AuthorizeUrlBuilder instance;
	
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

	public static AuthorizeUrlBuilder getInstance() {
		if (instance == null) {
			instance = new AuthorizeUrlBuilder();
		}
		return instance;
	}
	
	/**
	 * A parameter is appended only when its field is non-empty, and its value goes in exactly as
	 * stored. For example, with clientId "k" and responseType "token" set and the other fields
	 * null, the base URL is followed by &client_id=k&response_type=token.
	 */
	public final String buildAuthorizeUrl() {
		StringBuffer url = new StringBuffer();
		url.append("https://api.t.163.com/oauth2/authorize?");
		if (!isEmpty(this.clientId)) {
			url.append("&client_id=" + this.clientId);
		}
		if (!isEmpty(this.redirectUri)) {
			url.append("&redirect_uri=" + this.redirectUri);
		}
		if (!isEmpty(this.responseType)) {
			url.append("&response_type=" + this.responseType);
		}
		if (!isEmpty(this.state)) {
			url.append("&state=" + this.state);
		}
		if (!isEmpty(this.display)) {
			url.append("&display=" + this.display);
		}
		return url.toString();
	}
	
	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
