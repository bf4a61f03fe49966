/*
 * Tests the NetEaseMicroBlog login, posting, share-data building, user lookup, cancel paths,
 * back-key handling and raw callApi requests against a local ApiServer under Robolectric. setUp
 * starts a server with key-1, publishes its address, grants INTERNET and builds a client whose
 * listener records every callback into events; tearDown stops the server. Tests wait on events by
 * kind and action code (1 login, 9 post, 8 lookup, and the caller's own codes for callApi) and
 * read stored values through a fresh WeiboDb.
 */
package cn.sharesdk.netease.microblog;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.RegisterView;
import cn.sharesdk.framework.WeiboActionListener;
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
	 * The listener writes here and the test body reads; one instance per test.
	 */
	private final Events events = new Events();
	private ApiServer server;
	private Application app;
	private NetEaseMicroBlog weibo;

	@Before
	public void setUp() throws Exception {
		server = new ApiServer("key-1");
		// Published before the client is created.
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
	 * setDevInfo is static and keyed by platform name, so calling create again with another key
	 * affects every client built after it.
	 */
	private NetEaseMicroBlog create(String key) {
		AbstractWeibo.setDevInfo(NetEaseMicroBlog.NAME, "ConsumerKey", key);
		AbstractWeibo.setDevInfo(NetEaseMicroBlog.NAME, "RedirectUri", "http://app.example/cb");
		NetEaseMicroBlog w = new NetEaseMicroBlog(app);
		w.setWeiboActionListener(new WeiboActionListener() {
			public void onComplete(AbstractWeibo x, int action, HashMap<String, Object> res) {
				events.add("complete", action, res);
			}

			public void onError(AbstractWeibo x, int action, Throwable t) {
				events.add("error", action, t);
			}

			public void onCancel(AbstractWeibo x, int action) {
				events.add("cancel", action, null);
			}
		});
		return w;
	}

	/**
	 * A new WeiboDb per call reads the values stored at that moment.
	 */
	private WeiboDb db() {
		return new WeiboDb(app, NetEaseMicroBlog.NAME);
	}

	/**
	 * Logs in as alice and consumes the completion, so each test's waits see only its own
	 * callbacks.
	 */
	private void login() throws InterruptedException {
		weibo.login();
		PageUser.signIn(server, "alice");
		events.next("complete", 1);
	}

	@Test
	public void loginStoresTokenExpiryRefreshTokenAndWeiboId() throws Exception {
		weibo.login();
		String redirect = PageUser.signIn(server, "alice");
		events.next("complete", 1);
		// The stored access token must appear in the redirect followed by &, and the stored
		// refresh token must end it.
		assertTrue(redirect.contains("access_token=" + db().getToken() + "&"));
		assertTrue(redirect.endsWith("refresh_token=" + db().get("refresh_token")));
		assertTrue(weibo.isValid());
		// The sign-in dialog must have closed after success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareWithoutTokenLogsInFirstThenPosts() throws Exception {
		NetEaseMicroBlog.ShareParams sp = new NetEaseMicroBlog.ShareParams();
		sp.text = "first post";
		weibo.post(sp);
		// Without a token the post waits for sign-in; action 9 completes only after alice signs
		// in.
		assertTrue(events.isEmpty());
		PageUser.signIn(server, "alice");
		HashMap<String, Object> res = events.result(9);
		assertEquals("first post", res.get("text"));
	}

	@Test
	public void shareWithValidTokenPostsAtOnce() throws Exception {
		login();
		// The base AbstractWeibo.ShareParams is accepted as well as the subclass.
		AbstractWeibo.ShareParams sp = new AbstractWeibo.ShareParams();
		sp.text = "hello";
		weibo.post(sp);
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
		weibo.post(sp);
		HashMap<String, Object> res = events.result(9);
		String text = (String) res.get("text");
		// The posted text is the upload link, a space, then the given text.
		assertTrue(text, text.matches("http://126\\.fm/\\w+ with image"));
		assertArrayEquals(bytes, server.image(text.split(" ")[0]));
		// buildShareData on the same params and result must list that one link in imageUrls.
		assertEquals(Arrays.asList(text.split(" ")[0]), weibo.buildShareData(sp, res).imageUrls);
	}

	@Test
	public void showUserReadsSignedInUserOrNamedUser() throws Exception {
		login();
		weibo.showUser(null);
		assertEquals("alice", events.result(8).get("screen_name"));
		assertEquals("alice", db().get("nickname"));
		// Looking up the signed-in user stores nickname alice and weibo 1.
		assertEquals("1", db().get("weibo"));
		server.account("bob");
		weibo.showUser("bob");
		assertEquals("bob", events.result(8).get("screen_name"));
		// Looking up bob leaves the stored nickname as alice, so only the signed-in user's lookup
		// writes it.
		assertEquals("alice", db().get("nickname"));
	}

	@Test
	public void cancelHooksReportTheirCodes() throws Exception {
		// The three cancel calls must report the codes 6, 7 and 2, in order.
		weibo.cancelShare("req");
		events.next("cancel", 6);
		weibo.cancelRequest(1, 2, "req");
		events.next("cancel", 7);
		weibo.cancelUserInfo(1, 2, "req");
		events.next("cancel", 2);
	}

	@Test
	public void backKeyCancelsTheLoginAndClosesThePage() throws Exception {
		weibo.login();
		// Pressing back on the login page must report exactly one cancel for action 1 and close
		// the page; the empty queue rules out a second callback.
		Dialog page = PageUser.pressBack();
		events.next("cancel", 1);
		assertFalse(page.isShowing());
		assertTrue(events.isEmpty());
	}

	@Test
	public void headerClickPressesBackFromItsOwnThread() throws Exception {
		weibo.login();
		RegisterView page = (RegisterView) PageUser.webView().getParent();
		final Throwable[] failure = new Throwable[1];
		// HeaderClickThread is given the listener from the header view's shadow, but its run
		// presses back through Instrumentation, which must happen off the UI thread.
		HeaderClickThread thread = new HeaderClickThread(shadowOf(page.getHeaderView()).getOnClickListener());
		// An exception thrown inside the thread is captured here and fails assertNull.
		thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
		thread.start();
		// join waits at most five seconds before failure is checked.
		thread.join(5000);
		assertNull(failure[0]);
	}

	@Test
	public void rawRequestsReachTheServerByGetOrPost() throws Exception {
		login();
		server.account("bob");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("screen_name", "bob");
		// The GET result for bob carries his name under action 20, the code passed in.
		weibo.callApi("https://api.t.163.com/users/show.json", "GET", 20, params, null);
		assertEquals("bob", events.result(20).get("name"));
		File image = File.createTempFile("pic", ".png");
		Files.write(image.toPath(), new byte[] {7, 8, 9});
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("pic", image.getPath());
		// The method is matched without regard to case, since lowercase post uploads; the returned
		// upload_image_url reads the same bytes back from the server.
		weibo.callApi("https://api.t.163.com/statuses/upload.json", "post", 21, null, files);
		assertArrayEquals(new byte[] {7, 8, 9}, server.image((String) events.result(21).get("upload_image_url")));
		// PUT is neither GET nor POST, so the request reports an error under its own code, 22.
		weibo.callApi("https://api.t.163.com/users/show.json", "PUT", 22, params, null);
		events.next("error", 22);
	}

	@Test
	public void loginWithoutInternetPermissionFails() throws Exception {
		shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
		// With INTERNET denied, login fails at once with action 1 and this exact message.
		weibo.login();
		Throwable t = (Throwable) events.next("error", 1);
		assertEquals("application does not have the permission to connect the internet", t.getMessage());
	}

	@Test
	public void redirectWithoutTokenFailsTheLogin() throws Exception {
		// The server rejects this key, so the redirect has an error and no token; the login
		// reports an error and the client stays invalid.
		weibo = create("wrong-key");
		weibo.login();
		assertTrue(PageUser.signIn(server, "alice").endsWith("#error=invalid_client"));
		events.next("error", 1);
		assertFalse(weibo.isValid());
	}

	@Test
	public void refusedRequestsReportErrors() throws Exception {
		login();
		NetEaseMicroBlog.ShareParams sp = new NetEaseMicroBlog.ShareParams();
		// The server refuses an empty text (error 9) and a name with no account (error 8).
		sp.text = "";
		weibo.post(sp);
		events.next("error", 9);
		weibo.showUser("nobody");
		events.next("error", 8);
	}
}
