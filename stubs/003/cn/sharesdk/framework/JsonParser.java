// Stand-in for the host framework's JSON parser of part 003, on Json.
package cn.sharesdk.framework;

import java.util.HashMap;

public class JsonParser {
	public HashMap<String, Object> parse(String json) throws Throwable {
		return Json.parse(json);
	}
}
