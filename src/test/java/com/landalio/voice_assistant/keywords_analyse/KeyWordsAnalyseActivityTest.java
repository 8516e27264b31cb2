/*
 * Drives the main screen the way a user does: switch to typing, enter a sentence and press send,
 * then check what the screen starts or shows. A fresh screen is opened before each test, while one
 * backend serves the whole class, so answers that need the server come from it. Started activities
 * are read back through nextActivity, and some are then built themselves to check the page they
 * load, its dialogs and its links. Dialog taps are followed by idling the main looper so that the
 * work they post runs before the assertions.
 */
package com.landalio.voice_assistant.keywords_analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.daily_application.CommenWapShowActivity;
import com.landalio.voice_assistant.daily_application.DailyApplicationActivity;
import com.landalio.voice_assistant.daily_application.DecostWapShowActivity;
import com.landalio.voice_assistant.daily_application.PhoneWapShowActivity;
import com.landalio.voice_assistant.routemap.RouteMapActivity;
import com.landalio.voice_assistant.share.ShareToActivity;
import com.landalio.voice_assistant.utils.Base64;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.utils.MyApp;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The main screen: a sentence typed and sent becomes a local action or the backend's answer. */
@RunWith(RobolectricTestRunner.class)
public class KeyWordsAnalyseActivityTest {
	private static BackendServer server;
	private KeyWordsAnalyseActivity activity;

	@BeforeClass
	public static void startBackend() {
		server = TestSupport.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	@Before
	public void openScreen() throws Exception {
		activity = TestSupport.openMainScreen();
	}

	@Test
	public void callSentencePlacesTheCall() {
		send("打电话给10086");
		// The number in the sentence becomes a tel: URI on a CALL intent.
		Intent call = nextActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:10086", call.getDataString());
	}

	@Test
	public void routeSentenceOpensTheRouteMap() {
		// the end's place word (火车站) is a keyword too, and stays in the end
		send("从天安门广场到北京火车站怎么走");
		Intent route = nextActivity();
		assertEquals(RouteMapActivity.class.getName(), route.getComponent().getClassName());
		// The sentence is split after 从 and at 到, and the end keeps the 北京 that comes before the
		// place word.
		assertEquals("天安门广场", route.getStringExtra("start"));
		assertEquals("北京火车站", route.getStringExtra("end"));
	}

	@Test
	public void cancelledOrRefusedRequestsLeaveTheSendButtonWorking() {
		View sendButton = activity.findViewById(R.id.keywordsAnalyse_send_button);
		// 取消 in the exit, change-password (nobody logged in) and clear-cache dialogs
		for (String sentence : new String[] { "我要退出", "修改密码", "清除缓存" }) {
			send(sentence);
			// Each of these sentences opens a dialog, and 取消 closes it without acting.
			TestSupport.tapDialogButton(R.string.cancel_name);
			shadowOf(Looper.getMainLooper()).idle();
			// The send button must be clickable again once each dialog closes; the sentence is the
			// failure message, naming the one that left the button disabled.
			assertTrue(sentence, sendButton.isClickable());
		}
		// 退出登录 with nobody logged in only tells so
		send("退出登录");
		assertEquals(activity.getString(R.string.more_logout_notlog_str), ShadowToast.getTextOfLatestToast());
		assertTrue(sendButton.isClickable());
		// A call at the end proves that sending still goes all the way to a started activity.
		send("打给10086");
		assertEquals("tel:10086", nextActivity().getDataString());
	}

	@Test
	public void dailyToolsSentenceShowsTheTitledToolsGrid() {
		send("打开日常工具");
		// Builds the tools screen from the intent the main screen started, as the system would.
		DailyApplicationActivity grid = Robolectric.buildActivity(DailyApplicationActivity.class, nextActivity()).setup().get();
		assertEquals("日常工具", ((TextView) grid.findViewById(R.id.topTitleName)).getText().toString());
		// The grid's image views exist only once the tool list has loaded asynchronously.
		assertTrue(TestSupport.waitFor(() -> grid.findViewById(R.id.tools_asyncLoadImageView) != null));
	}

	@Test
	public void discountSentenceShowsTheDiscountPageForTheCity() {
		((MyApp) activity.getApplication()).setCityStr("杭州市");
		// The city set above ends in 市, but the address below carries it without the suffix, as 杭州
		// in Base64.
		send("优惠大全");
		DecostWapShowActivity page = Robolectric.buildActivity(DecostWapShowActivity.class, nextActivity()).setup().get();
		WebView web = (WebView) page.findViewById(R.id.commen_wap_webView);
		assertTrue(TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
		// Only the start of the address is compared, up to and including the city parameter.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(System.getProperty("landalio.backend")
				+ "travelservice/index.php/audiohelper_html/discount_html?city=" + Base64.encode("杭州".getBytes())));
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void phoneListSentenceAsksBeforeCalling() {
		send("常用电话");
		Intent phoneList = nextActivity();
		assertEquals(PhoneWapShowActivity.class.getName(), phoneList.getComponent().getClassName());
		// The action is LEFT_MENU_PHONE, and the screen built from this intent loads the phone
		// list page checked below.
		assertEquals(PhoneWapShowActivity.LEFT_MENU_PHONE, phoneList.getAction());
		PhoneWapShowActivity p = Robolectric.buildActivity(PhoneWapShowActivity.class, phoneList).setup().get();
		WebView web = (WebView) p.findViewById(R.id.commen_wap_webView);
		// The wait's result is not checked here; the equality below fails if nothing was loaded.
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(System.getProperty("landalio.backend") + "travelservice/index.php/audiohelper/phonelist/index", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// 取消 calls nobody; the confirm button calls the number
		client.shouldOverrideUrlLoading(web, "tel:12345");
		// A tel: link does not dial at once; it opens a dialog that shows the number.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("12345", ((TextView) dialog.findViewById(R.id.scale_dialog_two_message_textView)).getText().toString());
		TestSupport.tapDialogButton(R.string.cancel_name);
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling starts nothing, so there is no next activity.
		assertNull(shadowOf(p).getNextStartedActivity());
		client.shouldOverrideUrlLoading(web, "tel:12345");
		TestSupport.tapDialogButton(R.string.make_call_confirm_str);
		// peek leaves the intent in place, so getNextStartedActivity below can still take it.
		assertTrue(TestSupport.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null));
		Intent call = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12345", call.getDataString());
	}

	@Test
	public void openAppAnswerStartsTheMatchingAppThatHasALauncher() {
		// a 计算器 service with no launcher entry comes first; the 计算器 app after it opens
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		// Installed first, with 计算器 in its label but no activity with a launcher filter, so it has
		// nothing to start.
		pm.installPackage(app("com.example.acalcservice", "计算器服务"));
		pm.installPackage(app("com.example.calculator", "计算器"));
		ComponentName main = new ComponentName("com.example.calculator", "com.example.calculator.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only the second package gets an activity with a MAIN and LAUNCHER filter, and that
		// activity is the one the answer is expected to start.
		pm.addActivityIfNotPresent(main);
		pm.addIntentFilterForActivity(main, launcher);
		send("计算器");
		assertEquals(main, nextActivity().getComponent());
	}

	private static PackageInfo app(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// nonLocalizedLabel gives the app its label without needing a string resource.
		info.applicationInfo.nonLocalizedLabel = label;
		return info;
	}

	@Test
	public void webAnswerRefreshReloadsThePageReached() {
		MoreWebViewActivity page = webAnswer();
		WebView web = (WebView) page.findViewById(R.id.commen_wap_webView);
		String link = "http://203.0.113.10/travelservice/index.php/audiohelper_html/news";
		// Following a link through the page's WebViewClient moves the page to that link, as a tap
		// on it would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		page.findViewById(R.id.commen_wap_bottom_refresh_imageView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Refresh loads the link that was reached, in the form Constant.serverUrl gives it, rather
		// than the first page.
		assertEquals(Constant.serverUrl(link), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void webAnswerFollowsHttpsLinks() {
		WebView web = (WebView) webAnswer().findViewById(R.id.commen_wap_webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/");
		// An https link is loaded unchanged.
		assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void webAnswerSharesThePageThatOffersSharing() {
		MoreWebViewActivity page = webAnswer();
		WebView web = (WebView) page.findViewById(R.id.commen_wap_webView);
		String link = "http://203.0.113.10/travelservice/index.php/audiohelper_html/news?uoojiaction=000100";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		page.findViewById(R.id.commen_wap_bottom_share_imageView).performClick();
		// The share button opens a dialog, and the dialog's Sina blog button hands the page to
		// ShareToActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.popShare_bt_shareSinaBlog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareToActivity.class.getName(), share.getComponent().getClassName());
		// The shared address is the page that was reached, in its Constant.serverUrl form.
		assertEquals(Constant.serverUrl(link), share.getStringExtra("share_url"));
	}

	/** The page of the 官网 answer, opened as the main screen opens it. */
	private MoreWebViewActivity webAnswer() {
		send("官网");
		// The 官网 answer starts a MoreWebViewActivity, which is built here from that intent.
		return Robolectric.buildActivity(MoreWebViewActivity.class, nextActivity()).setup().get();
	}

	@Test
	public void dailyToolSentenceOpensTheToolFromValidTools() {
		send("我想看看股票");
		Intent tool = nextActivity();
		assertEquals(CommenWapShowActivity.class.getName(), tool.getComponent().getClassName());
		// The name and type come from the backend's valid tools list, not from the sentence.
		assertEquals("股票查询", tool.getStringExtra("name"));
		assertEquals("server", tool.getStringExtra("type"));
	}

	@Test
	public void questionShowsTheServersAnswerBubble() {
		send("你好，你是谁");
		// The answer arrives asynchronously, so the wait polls the newest bubble until it shows
		// the server's reply.
		assertTrue(TestSupport.waitFor(() -> lastBubble().startsWith("你好，我是语音助手")));
	}

	@Test
	public void failedRepliesShowTheFailureTexts() {
		// no session on the server: "103" is answered with the no-data text
		((MyApp) activity.getApplication()).setmSessionId("nosuchsession");
		// With a session the server does not know, the reply code is 103, which the screen shows
		// as the no-data text.
		send("你好");
		String noData = activity.getString(R.string.keywordsAnalyse_data_return_noData_warning_str);
		assertTrue(TestSupport.waitFor(() -> noData.equals(lastBubble())));
		// the backend cannot be reached
		String backend = System.getProperty("landalio.backend");
		// Nothing listens on port 1 of the loopback address, so the request fails with a network
		// error.
		System.setProperty("landalio.backend", "http://127.0.0.1:1/");
		try {
			send("你好");
			String noNet = activity.getString(R.string.keywordsAnalyse_network_noData_warning_str);
			assertTrue(TestSupport.waitFor(() -> noNet.equals(lastBubble())));
		} finally {
			// Restored in finally so that later tests still reach the backend even when an
			// assertion above fails.
			System.setProperty("landalio.backend", backend);
		}
	}

	@Test
	public void emptySentenceShowsTheWarning() {
		// Send is pressed while the text field is still empty, which only shows a warning toast.
		activity.findViewById(R.id.keywordsAnalyse_send_button).performClick();
		assertEquals(activity.getString(R.string.keywordsAnalyse_warning_str), ShadowToast.getTextOfLatestToast());
	}

	private void send(String sentence) {
		// The handwriting button switches the screen from voice input to the text field the
		// sentence is typed into.
		activity.findViewById(R.id.keywordsAnalyse_handwriting_imageButton).performClick();
		((TextView) activity.findViewById(R.id.keywordsAnalyse_sound_editText)).setText(sentence);
		activity.findViewById(R.id.keywordsAnalyse_send_button).performClick();
	}

	private Intent nextActivity() {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the lambda keeps whatever it
		// took; if the wait times out, the result is null.
		TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The text of the newest answer bubble. */
	private String lastBubble() {
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.keywordsAnalyse_listView);
		View row = list.getChildAt(list.getChildCount() - 1);
		// With no rows, or a row without the text view, the result is an empty string, so wait
		// predicates never hit null.
		TextView text = row == null ? null : (TextView) row.findViewById(R.id.listitem_soundSearch_content_textView);
		return text == null ? "" : text.getText().toString();
	}

}
