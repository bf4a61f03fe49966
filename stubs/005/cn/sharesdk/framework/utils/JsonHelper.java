// Stand-in for the host framework's JSON helper of part 005, on Json.
package cn.sharesdk.framework.utils;

import cn.sharesdk.framework.Json;

import java.util.HashMap;

public class JsonHelper {
	public HashMap<String, Object> fromJson(String json) throws Throwable {
		return Json.parse(json);
	}

	public String toJson(HashMap<String, Object> map) {
		return Json.toJson(map);
	}
}
