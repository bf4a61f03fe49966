// Stand-in for the host framework's API call record of part 004.
package cn.sharesdk.framework.compro;

public class ApiCallRecord {
	public String path;
	public int platformId;
}
