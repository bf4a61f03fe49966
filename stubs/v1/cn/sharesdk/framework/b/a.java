// Stand-in for the host framework's key-value pair (parts 001 and 002).
package cn.sharesdk.framework.b;

import cn.sharesdk.framework.Pair;

public class a extends Pair {
	public a(String name, String value) {
		super(name, value);
	}
}
