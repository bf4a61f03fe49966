// Stand-in for the host framework's share statistics of part 003: the share record.
package cn.sharesdk.framework.statistics;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareEvent {
	public static class ShareContent {
		public String text;
		public String weiboId;
		public ArrayList<String> urls = new ArrayList<String>();
		public HashMap<String, Object> response;
	}
}
