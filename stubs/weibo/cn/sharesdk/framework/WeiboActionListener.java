// Stand-in for the host framework's action listener (parts 001-004): what the app hears of each
// action (1 authorize, 8 user info, 9 share; 002: 3 text, 4 with image).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface WeiboActionListener {
	void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res);

	void onError(AbstractWeibo weibo, int action, Throwable t);

	void onCancel(AbstractWeibo weibo, int action);
}
