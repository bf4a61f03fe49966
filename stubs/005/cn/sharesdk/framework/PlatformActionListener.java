// Stand-in for the host framework's action listener of part 005: what the app hears of each
// action (1 authorize, 8 user info, 9 share, or a raw request's own code).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
