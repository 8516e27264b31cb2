package com.landalio.voice_assistant.keywords_analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.daily_application.CommenWapShowActivity;
import com.landalio.voice_assistant.routemap.RouteMapActivity;
import com.landalio.voice_assistant.utils.MyApp;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		Intent call = nextActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:10086", call.getDataString());
	}

	@Test
	public void routeSentenceOpensTheRouteMap() {
		send("从北京到上海怎么走");
		Intent route = nextActivity();
		assertEquals(RouteMapActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("北京", route.getStringExtra("start"));
		assertEquals("上海", route.getStringExtra("end"));
	}

	@Test
	public void dailyToolSentenceOpensTheToolFromValidTools() {
		send("我想看看股票");
		Intent tool = nextActivity();
		assertEquals(CommenWapShowActivity.class.getName(), tool.getComponent().getClassName());
		assertEquals("股票查询", tool.getStringExtra("name"));
		assertEquals("server", tool.getStringExtra("type"));
	}

	@Test
	public void questionShowsTheServersAnswerBubble() {
		send("你好，你是谁");
		assertTrue(TestSupport.waitFor(() -> lastBubble().startsWith("你好，我是语音助手")));
	}

	@Test
	public void failedRepliesShowTheFailureTexts() {
		// no session on the server: "103" is answered with the no-data text
		((MyApp) activity.getApplication()).setmSessionId("nosuchsession");
		send("你好");
		String noData = activity.getString(R.string.keywordsAnalyse_data_return_noData_warning_str);
		assertTrue(TestSupport.waitFor(() -> noData.equals(lastBubble())));
		// the backend cannot be reached
		String backend = System.getProperty("landalio.backend");
		System.setProperty("landalio.backend", "http://127.0.0.1:1/");
		try {
			send("你好");
			String noNet = activity.getString(R.string.keywordsAnalyse_network_noData_warning_str);
			assertTrue(TestSupport.waitFor(() -> noNet.equals(lastBubble())));
		} finally {
			System.setProperty("landalio.backend", backend);
		}
	}

	@Test
	public void emptySentenceShowsTheWarning() {
		activity.findViewById(R.id.keywordsAnalyse_send_button).performClick();
		assertEquals(activity.getString(R.string.keywordsAnalyse_warning_str), ShadowToast.getTextOfLatestToast());
	}

	private void send(String sentence) {
		activity.findViewById(R.id.keywordsAnalyse_handwriting_imageButton).performClick();
		((TextView) activity.findViewById(R.id.keywordsAnalyse_sound_editText)).setText(sentence);
		activity.findViewById(R.id.keywordsAnalyse_send_button).performClick();
	}

	private Intent nextActivity() {
		final Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The text of the newest answer bubble. */
	private String lastBubble() {
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.keywordsAnalyse_listView);
		View row = list.getChildAt(list.getChildCount() - 1);
		TextView text = row == null ? null : (TextView) row.findViewById(R.id.listitem_soundSearch_content_textView);
		return text == null ? "" : text.getText().toString();
	}

}
