// Stand-in for the host framework's key-value pair (parts 003 and 005).
package cn.sharesdk.framework.network;

import cn.sharesdk.framework.Pair;

public class KVPair extends Pair {
	public KVPair(String name, String value) {
		super(name, value);
	}
}
