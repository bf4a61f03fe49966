// Stand-in for the host framework's share statistics of part 005: the share record.
package cn.sharesdk.framework.statistics.data;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareEvent {
	public static class Content {
		public String text;
		public String id;
		public ArrayList<String> urls = new ArrayList<String>();
		public HashMap<String, Object> response;
	}
}
