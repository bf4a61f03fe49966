// Stand-in for the host framework's HTTP client (parts 001 and 002), on Http.
package cn.sharesdk.framework.b;

import cn.sharesdk.framework.Http;

import java.util.ArrayList;

public class b {
	/** GET; the last argument (the host's request options) is not used here. */
	public String a(String url, ArrayList<a> params, ArrayList<a> headers, Object options)
			throws Throwable {
		return Http.get(url, params, headers);
	}

	/** POST, multipart when a file pair is given. */
	public String a(String url, ArrayList<a> params, a file, ArrayList<a> headers) throws Throwable {
		return Http.post(url, params, file, headers);
	}
}
