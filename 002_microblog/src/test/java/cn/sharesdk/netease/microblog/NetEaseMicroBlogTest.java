/*
 * Tests the NetEaseMicroBlog login, text and image sharing, user lookup and cancel reporting
 * against a local ApiServer under Robolectric. setUp starts a server with key-1, publishes its
 * address, grants INTERNET and builds a client whose listener records every callback into events;
 * tearDown stops the server. Tests wait on events by kind and action code: 1 for login, 3 for a
 * text share, 4 for an image share and 8 for a lookup. Stored values are read back through a fresh
 * WeiboDb.
 */
package cn.sharesdk.netease.microblog;

import android.Manifest;
import android.app.Application;
import android.view.View;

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
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetEaseMicroBlogTest {
	/**
	 * Shared by the listener and the test body; each test gets its own instance.
	 */
	private final Events events = new Events();
	private ApiServer server;
	private Application app;
	private NetEaseMicroBlog weibo;

	@Before
	public void setUp() throws Exception {
		server = new ApiServer("key-1");
		// The address is published before the client is built.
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
	 * affects every client built afterwards.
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
	 * Builds a new WeiboDb each time, so each assertion reads the values currently stored.
	 */
	private WeiboDb db() {
		return new WeiboDb(app, NetEaseMicroBlog.NAME);
	}

	/**
	 * Logs in as alice and consumes the completion, so later waits see only the test's own
	 * callbacks.
	 */
	private void login() throws InterruptedException {
		weibo.authorize();
		PageUser.signIn(server, "alice");
		events.next("complete", 1);
	}

	@Test
	public void loginStoresTokenExpiryRefreshTokenAndWeiboId() throws Exception {
		weibo.authorize();
		String redirect = PageUser.signIn(server, "alice");
		events.next("complete", 1);
		// The stored access token must be followed by & in the redirect, and the stored refresh
		// token must end it.
		assertTrue(redirect.contains("access_token=" + db().getToken() + "&"));
		assertTrue(redirect.endsWith("refresh_token=" + db().get("refresh_token")));
		assertEquals("1", db().get("weibo"));
		assertTrue(weibo.isValid());
		// After success, the sign-in dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareWithoutTokenLogsInFirstThenPosts() throws Exception {
		weibo.share("first post", null);
		// The share waits for a login, so nothing is reported until alice signs in; then the text
		// share completes with action 3.
		assertTrue(events.isEmpty());
		PageUser.signIn(server, "alice");
		assertEquals("first post", events.result(3).get("text"));
	}

	@Test
	public void shareWithValidTokenPostsAtOnce() throws Exception {
		login();
		weibo.share("hello", null);
		// A text-only share completes with action 3, and the result includes the posting user.
		HashMap<String, Object> res = events.result(3);
		assertEquals("hello", res.get("text"));
		assertEquals("alice", ((HashMap<?, ?>) res.get("user")).get("screen_name"));
	}

	@Test
	public void shareWithImageUploadsItAndPostsItsLinkBeforeTheText() throws Exception {
		login();
		File image = File.createTempFile("pic", ".png");
		byte[] bytes = {1, 2, 3, 4, 5};
		Files.write(image.toPath(), bytes);
		weibo.share("with image", image.getPath());
		// With an image, the share completes under action 4 instead of 3; its text is the upload
		// link, a space, then the given text.
		String text = (String) events.result(4).get("text");
		assertTrue(text, text.matches("http://126\\.fm/\\w+ with image"));
		// The link is the first word of the text, and the server must hold exactly the written
		// bytes under it.
		assertArrayEquals(bytes, server.image(text.split(" ")[0]));
	}

	@Test
	public void showUserReadsSignedInUserOrNamedUser() throws Exception {
		login();
		weibo.showUser(null);
		assertEquals("alice", events.result(8).get("screen_name"));
		// Every lookup overwrites the stored nickname with the user it read.
		assertEquals("alice", db().get("nickname"));
		server.account("bob");
		weibo.showUser("bob");
		assertEquals("bob", events.result(8).get("screen_name"));
		assertEquals("bob", db().get("nickname"));
	}

	@Test
	public void cancelHooksReportTheirCodes() throws Exception {
		// These calls must report cancels with the codes 6 and then 7.
		weibo.b("id");
		events.next("cancel", 6);
		weibo.a(1, 2, "cursor");
		events.next("cancel", 7);
	}

	@Test
	public void closeButtonPressesBackFromItsOwnThread() throws Exception {
		weibo.authorize();
		RegisterView page = (RegisterView) PageUser.webView().getParent();
		// The listener attached to the view is read from its Robolectric shadow.
		View.OnClickListener click = shadowOf(page.a()).getOnClickListener();
		assertTrue(click instanceof BackKeyListener);
		final Throwable[] failure = new Throwable[1];
		// The listener runs through BackKeyThread off the test thread; any exception it throws is
		// caught by the handler and fails assertNull.
		BackKeyThread thread = new BackKeyThread((BackKeyListener) click);
		thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
		thread.start();
		// join waits at most five seconds before failure is checked.
		thread.join(5000);
		assertNull(failure[0]);
	}

	@Test
	public void loginWithoutInternetPermissionFails() throws Exception {
		// Denying INTERNET makes the login fail at once with action 1 and this exact message.
		shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
		weibo.authorize();
		Throwable t = (Throwable) events.next("error", 1);
		assertEquals("application does not have the permission to connect the internet", t.getMessage());
	}

	@Test
	public void redirectWithoutTokenFailsTheLogin() throws Exception {
		// Replaces the client with one whose key the server rejects; the redirect then has an
		// error and no token, so the client stays invalid.
		weibo = create("wrong-key");
		weibo.authorize();
		assertTrue(PageUser.signIn(server, "alice").endsWith("#error=invalid_client"));
		events.next("error", 1);
		assertFalse(weibo.isValid());
	}

	@Test
	public void refusedRequestsReportErrors() throws Exception {
		login();
		// A name the server has no account for yields error 8.
		weibo.showUser("nobody");
		events.next("error", 8);
		server.stop();
		// A fresh server with the same key does not know the token issued by the old one, so the
		// stored token is stale.
		server = new ApiServer("key-1");
		System.setProperty("netease.api.url", server.url());
		// Both share forms then fail: 3 for text only, 4 with an image, here an empty temp file.
		weibo.share("stale token", null);
		events.next("error", 3);
		weibo.share("stale token", File.createTempFile("pic", ".png").getPath());
		events.next("error", 4);
	}
}
