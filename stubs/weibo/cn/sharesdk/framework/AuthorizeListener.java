// Stand-in for the host framework's login listener (parts 001-004): the platform hands one to
// its API's authorize call, which opens the login page through startAuthorize.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Bundle;

public interface AuthorizeListener {
	void startAuthorize();

	void onComplete(Bundle values);

	void onError(Throwable t);

	void onCancel();

	Context getContext();
}
