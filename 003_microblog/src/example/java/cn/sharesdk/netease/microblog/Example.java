/*
 * Runs one NetEaseMicroBlog through a full session against a local ApiServer and prints each
 * callback in turn: login as alice, a text share, a share with an image file, then lookups of
 * alice and bob. The listener turns every callback into one line on a queue, and print takes one
 * line after each step, waiting at most ten seconds. That pairing keeps the steps in order and
 * prints null for a callback that never comes.
 */
package cn.sharesdk.netease.microblog;

import android.Manifest;
import android.app.Application;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import netease.server.ApiServer;
import netease.server.PageUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Part 003 as an app would use it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * A blocking queue lets print wait for a callback that has not yet been added.
	 */
	private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();

	@Test
	public void run() throws Exception {
		ApiServer server = new ApiServer("example-key");
		System.setProperty("netease.api.url", server.url());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		// This key must match the one the ApiServer was built with, or the login redirect carries
		// invalid_client instead of a token; set it before constructing the client.
		AbstractWeibo.setDevInfo(NetEaseMicroBlog.NAME, "ConsumerKey", "example-key");
		AbstractWeibo.setDevInfo(NetEaseMicroBlog.NAME, "ConsumerSecret", "example-secret");
		AbstractWeibo.setDevInfo(NetEaseMicroBlog.NAME, "RedirectUri", "http://example.com/callback");

		NetEaseMicroBlog weibo = new NetEaseMicroBlog(app);
		weibo.setWeiboActionListener(new WeiboActionListener() {
			public void onComplete(AbstractWeibo w, int action, HashMap<String, Object> res) {
				results.add("003 complete " + action + " " + res);
			}

			public void onError(AbstractWeibo w, int action, Throwable t) {
				results.add("003 error " + action + " " + t);
			}

			public void onCancel(AbstractWeibo w, int action) {
				results.add("003 cancel " + action);
			}
		});

		// login opens the sign-in; the completion for action 1 arrives after PageUser signs in as
		// alice.
		weibo.login();
		PageUser.signIn(server, "alice");
		print();

		NetEaseMicroBlog.ShareParams sp = new NetEaseMicroBlog.ShareParams();
		sp.text = "Hello from part 003";
		weibo.share(sp);
		print();

		// The file's bytes are arbitrary; the share uploads them, then posts the link with the
		// text.
		File image = File.createTempFile("example", ".png");
		Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		// sp is reused, so this share differs from the first only in its image path and text.
		sp.imagePath = image.getPath();
		sp.text = "A picture from part 003";
		weibo.share(sp);
		print();

		// Passing null looks up the signed-in user.
		weibo.showUser(null);
		print();
		// bob must be created on the server before he can be looked up; unknown names produce an
		// error callback.
		server.account("bob");
		weibo.showUser("bob");
		print();
		server.stop();
	}

	private void print() throws InterruptedException {
		System.out.println(results.poll(10, TimeUnit.SECONDS));
	}
}
