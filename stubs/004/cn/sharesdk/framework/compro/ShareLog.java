// Stand-in for the host framework's share log of part 004: the share record.
package cn.sharesdk.framework.compro;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareLog {
	public static class Data {
		public String text;
		public String id;
		public ArrayList<String> imageUrls = new ArrayList<String>();
		public HashMap<String, Object> response;
	}
}
