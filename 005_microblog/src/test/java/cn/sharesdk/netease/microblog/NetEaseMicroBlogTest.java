/*
 * Checks NetEaseMicroBlog's login, share, user lookup, cancel hooks and raw requests against an
 * ApiServer that is created for each test and stopped after it. A listener records every callback
 * in Events under its kind and action code: 1 for login, 9 for share, 8 for user lookup, and the
 * caller's own code for raw requests. Each test drives the page or the server through PageUser,
 * then waits on Events for the callback it expects.
 */
package cn.sharesdk.netease.microblog;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.WeiboDb;

import netease.server.ApiServer;
import netease.server.PageUser;
import netease.test.Events;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetEaseMicroBlogTest {
	/**
	 * Collects the listener's callbacks, which the tests read in the order they expect them.
	 */
	private final Events events = new Events();
	private ApiServer server;
	private Application app;
	private NetEaseMicroBlog weibo;

	/**
	 * The server key and the ConsumerKey set by create are both key-1, so the login in setUp's
	 * platform succeeds.
	 */
	@Before
	public void setUp() throws Exception {
		server = new ApiServer("key-1");
		System.setProperty("netease.api.url", server.url());
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		weibo = create("key-1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Dev info is stored under the platform name before the instance is built; a test calls this
	 * again with another key to get a platform that the server rejects.
	 */
	private NetEaseMicroBlog create(String key) {
		Platform.setDevinfo(NetEaseMicroBlog.NAME, "ConsumerKey", key);
		Platform.setDevinfo(NetEaseMicroBlog.NAME, "RedirectUri", "http://app.example/cb");
		NetEaseMicroBlog w = new NetEaseMicroBlog(app);
		w.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform x, int action, HashMap<String, Object> res) {
				events.add("complete", action, res);
			}

			public void onError(Platform x, int action, Throwable t) {
				events.add("error", action, t);
			}

			public void onCancel(Platform x, int action) {
				events.add("cancel", action, null);
			}
		});
		return w;
	}

	private WeiboDb db() {
		return new WeiboDb(app, NetEaseMicroBlog.NAME);
	}

	/**
	 * Blocks until the login's complete callback, so the test that calls this starts with a stored
	 * token.
	 */
	private void login() throws InterruptedException {
		weibo.authorize();
		PageUser.signIn(server, "alice");
		events.next("complete", 1);
	}

	@Test
	public void loginOnThePageOfTheLocalDevInfoStoresTokenExpiryAndRefreshToken() throws Exception {
		weibo.authorize();
		String url = shadowOf(PageUser.webView()).getLastLoadedUrl();
		// The login page URL carries client_id and redirect_uri taken from the dev info.
		assertTrue(url, url.contains("?&client_id=key-1&redirect_uri=http://app.example/cb&"));
		String redirect = PageUser.signIn(server, "alice");
		events.next("complete", 1);
		// The token stored in WeiboDb is the access_token from the redirect, and refresh_token is
		// the redirect's last parameter.
		assertTrue(redirect.contains("access_token=" + db().getToken() + "&"));
		assertTrue(redirect.endsWith("refresh_token=" + db().get("refresh_token")));
		assertTrue(weibo.isValid());
		// The login dialog is closed once the redirect has been handled, and no other callback
		// follows the login.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(events.isEmpty());
	}

	@Test
	public void shareWithoutTokenLogsInFirstThenPosts() throws Exception {
		NetEaseMicroBlog.ShareParams sp = new NetEaseMicroBlog.ShareParams();
		sp.text = "first post";
		weibo.share(sp);
		// Without a token, share first opens the login page and reports nothing; after the
		// sign-in, the share runs and reports under 9.
		assertTrue(events.isEmpty());
		PageUser.signIn(server, "alice");
		HashMap<String, Object> res = events.result(9);
		assertEquals("first post", res.get("text"));
	}

	@Test
	public void shareWithValidTokenPostsAtOnce() throws Exception {
		login();
		// The base Platform.ShareParams works as well as the subclass.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.text = "hello";
		weibo.share(sp);
		HashMap<String, Object> res = events.result(9);
		assertEquals("hello", res.get("text"));
		assertEquals("alice", ((HashMap<?, ?>) res.get("user")).get("screen_name"));
	}

	@Test
	public void shareWithImageUploadsItAndPostsItsLinkBeforeTheText() throws Exception {
		login();
		File image = File.createTempFile("pic", ".png");
		byte[] bytes = {1, 2, 3, 4, 5};
		Files.write(image.toPath(), bytes);
		NetEaseMicroBlog.ShareParams sp = new NetEaseMicroBlog.ShareParams();
		sp.text = "with image";
		sp.imagePath = image.getPath();
		weibo.share(sp);
		HashMap<String, Object> res = events.result(9);
		String text = (String) res.get("text");
		// The posted text starts with the uploaded image's link and a space; the server returns
		// the same bytes for that link, and buildShareData lists it as the only url.
		assertTrue(text, text.matches("http://126\\.fm/\\w+ with image"));
		assertArrayEquals(bytes, server.image(text.split(" ")[0]));
		assertEquals(Arrays.asList(text.split(" ")[0]), weibo.buildShareData(sp, res).urls);
	}

	@Test
	public void showUserReadsSignedInUserOrNamedUser() throws Exception {
		login();
		// Renaming alice's account shows that nickname is read from the server's reply and not
		// from the login.
		server.account("alice").name = "Alice";
		weibo.showUser(null);
		assertEquals("alice", events.result(8).get("screen_name"));
		WeiboDb db = db();
		String[] stored = {db.get("weibo"), db.get("nickname"), db.get("icon"), db.get("gender"),
				db.get("snsUserUrl"), db.get("resume"), db.get("followerCount"),
				db.get("favouriteCount"), db.get("shareCount")};
		assertArrayEquals(new String[] {"1", "Alice", "http://126.fm/alice", "0",
				"http://t.163.com/alice", "", "0", "0", "0"}, stored);
		// snsregat holds milliseconds and must lie within a minute of the current time.
		long registered = Long.parseLong(db.get("snsregat"));
		assertTrue(Math.abs(System.currentTimeMillis() - registered) < 60000);
		server.account("bob");
		weibo.showUser("bob");
		assertEquals("bob", events.result(8).get("screen_name"));
		// Looking up bob leaves the stored nickname as Alice, so only the signed-in user's data is
		// written to the db.
		assertEquals("Alice", db().get("nickname"));
	}

	@Test
	public void cancelHooksReportTheirCodes() throws Exception {
		// Each cancel hook reports its own action code: 6 for share, 7 for follow, 2 for
		// authorize.
		weibo.cancelShare("req");
		events.next("cancel", 6);
		weibo.cancelFollow(1, 2, "name");
		events.next("cancel", 7);
		weibo.cancelAuthorize(1, 2, "req");
		events.next("cancel", 2);
	}

	@Test
	public void backKeyCancelsTheLoginAndClosesThePage() throws Exception {
		weibo.authorize();
		// The back key cancels the login under action 1 and closes the page.
		Dialog page = PageUser.pressBack();
		events.next("cancel", 1);
		assertFalse(page.isShowing());
		assertTrue(events.isEmpty());
	}

	@Test
	public void rawRequestsReachTheServerByGetOrPost() throws Exception {
		login();
		server.account("bob");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("screen_name", "bob");
		weibo.request("https://api.t.163.com/users/show.json", "GET", 20, params, null);
		assertEquals("bob", events.result(20).get("name"));
		File image = File.createTempFile("pic", ".png");
		Files.write(image.toPath(), new byte[] {7, 8, 9});
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("pic", image.getPath());
		// The method name is matched without regard to case; PUT is rejected with an error under
		// the caller's code, 22.
		weibo.request("https://api.t.163.com/statuses/upload.json", "post", 21, null, files);
		assertArrayEquals(new byte[] {7, 8, 9}, server.image((String) events.result(21).get("upload_image_url")));
		weibo.request("https://api.t.163.com/users/show.json", "PUT", 22, params, null);
		events.next("error", 22);
	}

	@Test
	public void loginWithoutInternetPermissionFails() throws Exception {
		// With INTERNET denied, authorize reports an error under action 1 and does not open the
		// page.
		shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
		weibo.authorize();
		Throwable t = (Throwable) events.next("error", 1);
		assertEquals("application does not have the permission to connect the internet", t.getMessage());
	}

	@Test
	public void redirectWithoutTokenFailsTheLogin() throws Exception {
		weibo = create("wrong-key");
		weibo.authorize();
		// The server refuses the wrong key with an error fragment instead of a token, so the login
		// fails and no token is kept.
		assertTrue(PageUser.signIn(server, "alice").endsWith("#error=invalid_client"));
		events.next("error", 1);
		assertFalse(weibo.isValid());
	}

	@Test
	public void refusedRequestsReportErrors() throws Exception {
		login();
		NetEaseMicroBlog.ShareParams sp = new NetEaseMicroBlog.ShareParams();
		// The server refuses an empty text and an unknown user, and each refusal comes back as an
		// error under its action code.
		sp.text = "";
		weibo.share(sp);
		events.next("error", 9);
		weibo.showUser("nobody");
		events.next("error", 8);
	}
}
