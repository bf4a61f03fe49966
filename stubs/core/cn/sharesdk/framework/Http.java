// Stand-in for the host framework's network layer (b.b, NetworkHelper, NetworkClient): real HTTP
// with HttpURLConnection. The system property netease.api.url, when set, stands for
// https://api.t.163.com in every request.
package cn.sharesdk.framework;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

public final class Http {
	private static final String API = "https://api.t.163.com";

	private Http() {}

	/** GET with the params in the query; returns the body of a 2xx answer. */
	public static String get(String url, List<? extends Pair> params, List<? extends Pair> headers)
			throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			url += url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
			url += query;
		}
		return send(open(url, "GET", headers), null);
	}

	/** POST form-encoded, or multipart when a file pair (name and local path) is given. */
	public static String post(String url, List<? extends Pair> params, Pair file,
			List<? extends Pair> headers) throws IOException {
		HttpURLConnection conn = open(url, "POST", headers);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (file == null) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			body.write(encode(params).getBytes("UTF-8"));
		} else {
			String boundary = "----" + Long.toHexString(System.nanoTime());
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			if (params != null) {
				for (Pair p : params) {
					part(body, boundary, "name=\"" + p.name + "\"\r\n");
					body.write((p.value + "\r\n").getBytes("UTF-8"));
				}
			}
			File f = new File(file.value);
			part(body, boundary, "name=\"" + file.name + "\"; filename=\"" + f.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n");
			body.write(Files.readAllBytes(f.toPath()));
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		return send(conn, body.toByteArray());
	}

	private static void part(ByteArrayOutputStream body, String boundary, String disposition)
			throws IOException {
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n")
				.getBytes("UTF-8"));
	}

	private static String encode(List<? extends Pair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Pair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.name, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(p.value), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url, String method, List<? extends Pair> headers)
			throws IOException {
		String base = System.getProperty("netease.api.url");
		if (base != null && url.startsWith(API)) {
			url = base + url.substring(API.length());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (headers != null) {
			for (Pair h : headers) {
				conn.setRequestProperty(h.name, h.value);
			}
		}
		return conn;
	}

	private static String send(HttpURLConnection conn, byte[] body) throws IOException {
		if (body != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = conn.getResponseCode();
		InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				res.write(buf, 0, n);
			}
			in.close();
		}
		String text = res.toString("UTF-8");
		if (code / 100 != 2) {
			throw new IOException("HTTP " + code + ": " + text);
		}
		return text;
	}
}
