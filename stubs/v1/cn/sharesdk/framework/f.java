// Stand-in for the host framework's JSON parser (parts 001 and 002), on Json.
package cn.sharesdk.framework;

import java.util.HashMap;

public class f {
	public HashMap<String, Object> a(String json) throws Throwable {
		return Json.parse(json);
	}
}
