// Stand-in for the host framework (cn.sharesdk.framework), which is not to be had: the name and
// value that every part's key-value pair class (b.a, KVPair, KeyValuePair) carries to Http.
package cn.sharesdk.framework;

public class Pair {
	public final String name;
	public final String value;

	public Pair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
