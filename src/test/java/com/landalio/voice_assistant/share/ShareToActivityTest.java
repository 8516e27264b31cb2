/*
 * Checks ShareToActivity's ways of sharing: to Sina, to Tencent after authorisation, and to
 * WeChat. It also checks the 140-unit counter, the refusal of empty text, the end of the WeChat
 * polling timer, the exit broadcast, and MyService's self-stop. Each test starts its own backend
 * and clears WeiboCloud posts, sent WeChat requests and both saved access tokens. share drives the
 * screen the way a user would, and authorizeTencent completes the authorisation page round trip;
 * WeiboBindingTest uses it too. Statics and system properties changed by a test are reset in that
 * test or in tearDown.
 */
package com.landalio.voice_assistant.share;

import static com.landalio.voice_assistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.main.RegMainActivity;
import com.landalio.voice_assistant.main.SplashProcess;
import com.landalio.voice_assistant.service.MyService;
import com.landalio.voice_assistant.user.TencentWebViewActivity;
import com.landalio.voice_assistant.utils.Base64;
import com.landalio.voice_assistant.weibo.PreferenceUtil;
import com.landalio.voice_assistant.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.weibo.stub.WeiboCloud;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareToActivityTest {

	/**
	 * Started anew for every test and stopped in tearDown.
	 */
	private BackendServer server;
	private String backendProperty;

	// a free port, pointed to by landalio.backend, so test runs side by side do not collide
	@Before
	public void setUp() {
		// Saved here so tearDown can restore the property that startBackend points at its port.
		backendProperty = System.getProperty("landalio.backend");
		server = TestSupport.startBackend();
		WeiboCloud.clear();
		WXApiStandIn.clearSentRequests();
		PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// Empty tokens make every test start with no saved account for either service.
		prefs.saveString("SINA_ACCESS_TOKEN", "");
		prefs.saveString("TX_ACCESS_TOKEN", "");
	}

	@After
	public void tearDown() {
		server.stop();
		System.setProperty("landalio.backend", backendProperty);
		// Clears the flag that contentShareSendsThePictureToTencentThroughMyService sets, so later
		// tests bind services the default way.
		System.clearProperty("robolectric.bindRealServices");
	}

	private static ShareToActivity open(Intent intent) {
		// setup() runs create, start and resume, so the screen is ready for clicks.
		return Robolectric.buildActivity(ShareToActivity.class, intent).setup().get();
	}

	/** Types the text, taps the top-right share button and picks a service in the share sheet. */
	static void share(ShareToActivity activity, String text, int serviceButtonId) {
		((EditText) activity.findViewById(R.id.share_editText)).setText(text);
		activity.findViewById(R.id.topRightButton).performClick();
		// The latest dialog is the share sheet that the top-right click just opened; a service is
		// chosen there.
		ShadowDialog.getLatestDialog().findViewById(serviceButtonId).performClick();
		// Runs everything the service click posted to the main thread before the caller checks the
		// outcome.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Plays the Tencent authorisation page the app opened for a result: the page (the stand-in)
	 * redirects, the WebView reports the redirect to the page's client, and the page's result goes
	 * back to the opener.
	 */
	static void authorizeTencent(Activity opener) throws Exception {
		// The authorisation page was started for a result; its intent carries the "url" extra to
		// load.
		Intent request = shadowOf(opener).getNextStartedActivityForResult().intent;
		Activity page = Robolectric.buildActivity(TencentWebViewActivity.class, request).setup().get();
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getStringExtra("url")).openConnection();
		// Redirects are turned off, so the Location header gives the redirect target instead of
		// being followed.
		connection.setInstanceFollowRedirects(false);
		String redirect = connection.getHeaderField("Location");
		WebView webView = (WebView) page.findViewById(R.id.details_webView);
		// Feeds the redirect to the page's WebViewClient, as a WebView would on navigation; seeing
		// it makes the page set its result and finish.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
		assertTrue(page.isFinishing());
		// Hands the page's result code and intent back to the opener, which then goes on with the
		// share or the binding.
		shadowOf(opener).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shareTextToSina() {
		ShareToActivity activity = open(new Intent());
		share(activity, "t7 分享到新浪", R.id.popShare_bt_shareSinaBlog);
		// The post arrives later, so the test polls until exactly one Sina post exists.
		assertTrue(waitFor(() -> WeiboCloud.getPosts(WeiboCloud.SINA).size() == 1));
		assertEquals("t7 分享到新浪", WeiboCloud.getPosts(WeiboCloud.SINA).get(0).text);
		assertTrue(waitFor(() -> "微博分享成功".equals(latestToast())));
	}

	@Test
	public void shareTextToTencent() throws Exception {
		ShareToActivity activity = open(new Intent());
		share(activity, "t7 分享到腾讯", R.id.popShare_bt_shareTencentBlog);
		authorizeTencent(activity);
		assertTrue(waitFor(() -> WeiboCloud.getPosts(WeiboCloud.TENCENT).size() == 1));
		assertEquals("t7 分享到腾讯", WeiboCloud.getPosts(WeiboCloud.TENCENT).get(0).text);
		assertTrue(waitFor(() -> "微博分享成功".equals(latestToast())));
	}

	@Test
	public void shareTextToWeChat() {
		Application app = RuntimeEnvironment.getApplication();
		// the splash signs in and registers this app with WeChat (an earlier test's splash holds another app)
		SplashProcess.wxApi = null;
		WXApiStandIn.clearSentRequests();
		Robolectric.buildActivity(RegMainActivity.class).setup();
		assertTrue(waitFor(() -> SplashProcess.wxApi != null));
		ShareToActivity activity = open(new Intent());
		share(activity, "t7 分享到微信", R.id.popShare_bt_shareMiroLetter);
		// The request is recorded during share itself, so it is checked without waiting.
		List<?> sent = WXApiStandIn.getSentRequests();
		assertEquals(1, sent.size());
		assertEquals("t7 分享到微信",
				((WXTextObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).text);
		// WeChat answers by starting the app's WXEntryActivity
		Intent answer = shadowOf(app).getNextStartedActivity();
		// Skips other started activities until it reaches the intent for WXEntryActivity.
		while (answer != null && !WXEntryActivity.class.getName().equals(answer.getComponent().getClassName())) {
			answer = shadowOf(app).getNextStartedActivity();
		}
		// Building WXEntryActivity with that intent handles the answer; the share screen then
		// shows the success toast and finishes.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		String success = activity.getString(R.string.shareTencentSuccess);
		assertTrue(waitFor(() -> success.equals(latestToast())));
		assertTrue(waitFor(activity::isFinishing));
	}

	@Test
	public void weChatResultPollingEndsWithTheScreen() {
		SplashProcess.wxApi = null;
		Robolectric.buildActivity(RegMainActivity.class).setup();
		assertTrue(waitFor(() -> SplashProcess.wxApi != null));
		ActivityController<ShareToActivity> screen = Robolectric.buildActivity(ShareToActivity.class, new Intent()).setup();
		// A snapshot taken before the share, so the new thread can be told apart; java.util.Timer
		// names its thread "Timer-" followed by a number.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		share(screen.get(), "t7 分享到微信", R.id.popShare_bt_shareMiroLetter);
		Thread poller = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Timer-")) {
				poller = t;
			}
		}
		assertTrue(poller != null);
		// Destroying the screen has to cancel the timer, after which its thread ends.
		screen.pause().stop().destroy();
		Thread timer = poller;
		assertTrue(waitFor(() -> !timer.isAlive()));
	}

	@Test
	public void contentShareSendsStraightToSinaWithThePicture() {
		// The picture name goes Base64-encoded into the url's name parameter, and the screen shows
		// it in quotes in the default text.
		String name = Base64.encode("秋天的香山".getBytes());
		String picUrl = "http://203.0.113.10/travelservice/uploads/blog/b9.png?name=" + name + "&type=1";
		ShareToActivity activity = open(new Intent().putExtra(ShareToActivity.INTENT_SHARE_URL, picUrl)
				.putExtra(ShareToActivity.INTENT_SHARE_TYPE, 16));
		String text = ((EditText) activity.findViewById(R.id.share_editText)).getText().toString();
		assertTrue(text, text.contains("“秋天的香山”"));
		activity.findViewById(R.id.topRightButton).performClick(); // no share sheet: sent at once
		assertTrue(waitFor(() -> WeiboCloud.getPosts(WeiboCloud.SINA).size() == 1));
		assertEquals(text, WeiboCloud.getPosts(WeiboCloud.SINA).get(0).text);
		assertEquals(picUrl, WeiboCloud.getPosts(WeiboCloud.SINA).get(0).picture);
	}

	@Test
	public void contentShareSendsThePictureToTencentThroughMyService() throws Exception {
		// bindService creates the real MyService, whose onBind gets the app's own intent
		System.setProperty("robolectric.bindRealServices", "true");
		String picUrl = "http://203.0.113.10/travelservice/uploads/pic/p1.png?name="
				+ Base64.encode("湖边日出".getBytes()) + "&type=1";
		ShareToActivity activity = open(new Intent().putExtra(ShareToActivity.INTENT_SHARE_URL, picUrl)
				.putExtra(ShareToActivity.INTENT_SHARE_TYPE, 17));
		String text = ((EditText) activity.findViewById(R.id.share_editText)).getText().toString();
		activity.findViewById(R.id.topRightButton).performClick();
		authorizeTencent(activity);
		assertTrue(waitFor(() -> WeiboCloud.getPosts(WeiboCloud.TENCENT).size() == 1));
		assertEquals(text, WeiboCloud.getPosts(WeiboCloud.TENCENT).get(0).text);
		// The Tencent post carries a picture name starting with "tencent_pic_" rather than the
		// url.
		assertTrue(WeiboCloud.getPosts(WeiboCloud.TENCENT).get(0).picture.startsWith("tencent_pic_"));
		assertTrue(waitFor(() -> "微博分享成功".equals(latestToast())));
	}

	@Test
	public void myServiceBroughtBackWithoutAnIntentStopsItself() {
		// the system restarts the sticky service after its process was killed, with no intent
		MyService service = Robolectric.buildService(MyService.class).create().get();
		// A null intent with flags 0 and startId 1 must lead the service to stop itself.
		service.onStartCommand(null, 0, 1);
		assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
	}

	@Test
	public void exitBroadcastIsTakenFromTheAppOnlyAndStillEndsIt() {
		ActivityController<ShareToActivity> screen = Robolectric.buildActivity(ShareToActivity.class, new Intent()).setup();
		ShadowApplication.Wrapper exit = null;
		// Finds the receiver registered for the exit action among all the application's receivers;
		// the last match wins.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(MyActivity.MAIN_ACTIVITY_EXIT_ACTION)) {
				exit = w;
			}
		}
		assertTrue((exit.flags & Context.RECEIVER_NOT_EXPORTED) != 0); // no other app can send it
		screen.get().sendBroadcast(new Intent(MyActivity.MAIN_ACTIVITY_EXIT_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The exit broadcast finishes the screen, and destroying it afterwards kills the process,
		// which ShadowProcess records.
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Resets the static exit flag so later tests do not start out exiting.
		ReflectionHelpers.setStaticField(MyActivity.class, "bExitApp", false);
	}

	@Test
	public void emptyShareTextIsRefusedEverywhere() {
		ShareToActivity activity = open(new Intent());
		String refused = activity.getString(R.string.alert_send_null);
		int[] services = { R.id.popShare_bt_shareSinaBlog, R.id.popShare_bt_shareTencentBlog,
				R.id.popShare_bt_shareMiroLetter };
		for (int service : services) {
			// Reset on each pass, so every service must produce its own refusal toast.
			ShadowToast.reset();
			share(activity, "", service);
			assertEquals(refused, latestToast());
		}
		// Runs a further second of queued main-thread work, so any delayed send has happened
		// before the count.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(0, WeiboCloud.getPosts(WeiboCloud.SINA).size() + WeiboCloud.getPosts(WeiboCloud.TENCENT).size()
				+ WXApiStandIn.getSentRequests().size());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void counterCountsAgainst140AndStopsThere() {
		ShareToActivity activity = open(new Intent());
		EditText edit = (EditText) activity.findViewById(R.id.share_editText);
		TextView counter = (TextView) activity.findViewById(R.id.share_textView);
		edit.setText("ab 中");
		// "ab 中" counts the two letters and the space as half a unit each and 中 as one unit, 2.5
		// in total, shown as 137 left.
		assertEquals("137字", counter.getText().toString()); // letters and spaces count half
		StringBuilder full = new StringBuilder();
		for (int i = 0; i < 140; i++) {
			full.append('字');
		}
		edit.setText(full);
		// 140 full-width characters use the whole limit.
		assertEquals("0字", counter.getText().toString());
		edit.setSelection(edit.length());
		edit.getText().append('多'); // one more unit is taken back
		// The appended character is taken back, so the text stays exactly the 140 characters.
		assertEquals(full.toString(), edit.getText().toString());
	}
}
