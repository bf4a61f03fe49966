// Stand-in for the host framework's key-value pair of part 004.
package cn.sharesdk.framework.network;

import cn.sharesdk.framework.Pair;

public class KeyValuePair extends Pair {
	public KeyValuePair(String name, String value) {
		super(name, value);
	}
}
