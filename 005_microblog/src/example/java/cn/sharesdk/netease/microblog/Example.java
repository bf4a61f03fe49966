/*
 * Drives NetEaseMicroBlog as an app would, against an ApiServer whose url goes into the
 * netease.api.url property. It sets the dev info, attaches a listener, then runs a login, a text
 * share, an image share, two user lookups and two raw requests in turn. Each callback becomes one
 * line in a queue, and print takes at most one line after each step.
 */
package cn.sharesdk.netease.microblog;

import android.Manifest;
import android.app.Application;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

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

/** Part 005 as an app would use it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Thread-safe queue that hands each callback's text to the test thread that prints it.
	 */
	private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();

	@Test
	public void run() throws Exception {
		ApiServer server = new ApiServer("example-key");
		System.setProperty("netease.api.url", server.url());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		Platform.setDevinfo(NetEaseMicroBlog.NAME, "ConsumerKey", "example-key");
		Platform.setDevinfo(NetEaseMicroBlog.NAME, "RedirectUri", "http://example.com/callback");

		NetEaseMicroBlog weibo = new NetEaseMicroBlog(app);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform w, int action, HashMap<String, Object> res) {
				results.add("005 complete " + action + " " + res);
			}

			public void onError(Platform w, int action, Throwable t) {
				results.add("005 error " + action + " " + t);
			}

			public void onCancel(Platform w, int action) {
				results.add("005 cancel " + action);
			}
		});

		weibo.authorize();
		// authorize only opens the login page; the login completes when PageUser signs alice in,
		// and print then shows the action 1 result.
		PageUser.signIn(server, "alice");
		print();

		NetEaseMicroBlog.ShareParams sp = new NetEaseMicroBlog.ShareParams();
		sp.text = "Hello from part 005";
		weibo.share(sp);
		print();

		File image = File.createTempFile("example", ".png");
		Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		// The same ShareParams is reused, so the second share overwrites text and adds imagePath.
		sp.imagePath = image.getPath();
		sp.text = "A picture from part 005";
		weibo.share(sp);
		print();

		// null asks for the signed-in user; bob is created on the server first because an unknown
		// name is reported as an error.
		weibo.showUser(null);
		print();
		server.account("bob");
		weibo.showUser("bob");
		print();

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("screen_name", "bob");
		weibo.request("https://api.t.163.com/users/show.json", "GET", 20, params, null);
		print();
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("pic", image.getPath());
		weibo.request("https://api.t.163.com/statuses/upload.json", "POST", 21, null, files);
		print();
		server.stop();
	}

	/**
	 * Waits up to ten seconds for the next callback and prints null if none arrived.
	 */
	private void print() throws InterruptedException {
		System.out.println(results.poll(10, TimeUnit.SECONDS));
	}
}
