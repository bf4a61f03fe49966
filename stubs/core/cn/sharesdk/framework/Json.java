// Stand-in for the host framework's JSON helpers (f, JsonParser, JsonHelper): Android's own
// org.json, turned into HashMap and ArrayList.
package cn.sharesdk.framework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class Json {
	private Json() {}

	public static HashMap<String, Object> parse(String json) throws JSONException {
		return map(new JSONObject(json));
	}

	public static String toJson(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}

	private static HashMap<String, Object> map(JSONObject o) throws JSONException {
		HashMap<String, Object> res = new HashMap<String, Object>();
		for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
			String key = keys.next();
			res.put(key, value(o.get(key)));
		}
		return res;
	}

	private static Object value(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			return map((JSONObject) v);
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				list.add(value(a.get(i)));
			}
			return list;
		}
		return v == JSONObject.NULL ? null : v;
	}
}
