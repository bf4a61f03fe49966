// Stand-in for the host framework's HTTP client (parts 003 and 005), on Http; the forms with an
// API path log the call as the host's statistics would.
package cn.sharesdk.framework.network;

import android.util.Log;

import cn.sharesdk.framework.Http;

import java.util.ArrayList;

public class NetworkHelper {
	private static NetworkHelper instance;

	public static synchronized NetworkHelper getInstance() {
		if (instance == null) {
			instance = new NetworkHelper();
		}
		return instance;
	}

	/** GET; options (the host's request options) is not used here. */
	public String httpGet(String url, ArrayList<KVPair> params, ArrayList<KVPair> headers,
			Object options) throws Throwable {
		return Http.get(url, params, headers);
	}

	/** POST, multipart when a file pair is given; options is not used here. */
	public String httpPost(String url, ArrayList<KVPair> params, KVPair file,
			ArrayList<KVPair> headers, Object options) throws Throwable {
		return Http.post(url, params, file, headers);
	}

	/** GET, logged under the API path. */
	public String httpGet(String url, ArrayList<KVPair> params, ArrayList<KVPair> headers,
			Object options, String apiPath, int platformId) throws Throwable {
		Log.d("host", "api " + apiPath + " of platform " + platformId);
		return httpGet(url, params, headers, options);
	}

	/** POST, logged under the API path. */
	public String httpPost(String url, ArrayList<KVPair> params, KVPair file,
			ArrayList<KVPair> headers, String apiPath, int platformId) throws Throwable {
		Log.d("host", "api " + apiPath + " of platform " + platformId);
		return httpPost(url, params, file, headers, null);
	}
}
