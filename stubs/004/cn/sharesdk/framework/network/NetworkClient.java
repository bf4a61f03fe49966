// Stand-in for the host framework's HTTP client of part 004, on Http; the ...WithStatistics forms
// log the call as the host's statistics would.
package cn.sharesdk.framework.network;

import android.util.Log;

import cn.sharesdk.framework.Http;

import java.util.ArrayList;

public class NetworkClient {
	private static NetworkClient instance;

	public static synchronized NetworkClient getInstance() {
		if (instance == null) {
			instance = new NetworkClient();
		}
		return instance;
	}

	/** GET; options (the host's request options) is not used here. */
	public String httpGet(String url, ArrayList<KeyValuePair> params, ArrayList<KeyValuePair> headers,
			Object options) throws Throwable {
		return Http.get(url, params, headers);
	}

	/** POST, multipart when a file pair is given; options is not used here. */
	public String httpPost(String url, ArrayList<KeyValuePair> params, KeyValuePair file,
			ArrayList<KeyValuePair> headers, Object options) throws Throwable {
		return Http.post(url, params, file, headers);
	}

	public String httpGetWithStatistics(String url, ArrayList<KeyValuePair> params,
			ArrayList<KeyValuePair> headers, Object options, String apiPath, int platformId)
			throws Throwable {
		Log.d("host", "api " + apiPath + " of platform " + platformId);
		return httpGet(url, params, headers, options);
	}

	public String httpPostWithStatistics(String url, ArrayList<KeyValuePair> params, KeyValuePair file,
			ArrayList<KeyValuePair> headers, String apiPath, int platformId) throws Throwable {
		Log.d("host", "api " + apiPath + " of platform " + platformId);
		return httpPost(url, params, file, headers, null);
	}
}
