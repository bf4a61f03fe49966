// Stand-in for the host framework's API statistics event of part 003.
package cn.sharesdk.framework.statistics;

public class ApiEvent {
	public String apiPath;
	public int platformId;
}
