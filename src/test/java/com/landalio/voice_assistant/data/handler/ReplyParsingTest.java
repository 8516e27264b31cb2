/*
 * Checks that each reply handler turns the backend's XML answer into the app's data objects, using
 * the same DataTransfer send and XmlParseUtil parse the app uses. One backend is started for the
 * whole class, so sessions and registered users made by one test stay on the server for the next.
 * Every test goes through ask, which wraps the request fields in a root element, waits for the
 * asynchronous reply and parses it. Tests that need a signed-in session first call session. Result
 * codes are compared as strings: "1" for success, "0" for failure and "103" for an unknown
 * session.
 */
package com.landalio.voice_assistant.data.handler;

import static com.landalio.voice_assistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.data.FlowTag;
import com.landalio.voice_assistant.data.LoginData;
import com.landalio.voice_assistant.data.MenuData;
import com.landalio.voice_assistant.data.TootListData;
import com.landalio.voice_assistant.data.VoiceQuestionData;
import com.landalio.voice_assistant.utils.Base64;
import com.landalio.voice_assistant.utils.DataTransfer;
import com.landalio.voice_assistant.utils.XmlParseUtil;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

/** The handlers parse the backend stand-in's replies, fetched and parsed as the app does. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {
	private static final String URL = "http://203.0.113.10/travelservice/index.php/data_interface/exchange";
	/**
	 * Read when the class is initialised, which is before startBackend runs, so it holds the
	 * setting from before the backend start pointed the property at its own server.
	 */
	private static final String BACKEND = System.getProperty("landalio.backend");
	private static BackendServer server;

	@BeforeClass
	public static void startBackend() {
		server = TestSupport.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
		// Puts the property back to its earlier value so that test classes run afterwards do not
		// reach for the stopped server.
		System.setProperty("landalio.backend", BACKEND);
	}

	/** Sends a request through DataTransfer and parses the reply with handler. */
	private static <T extends DefaultHandler> T ask(String root, String inner, T handler) {
		// A one-slot array because the callback lambda cannot assign a local; the slot stays null
		// until the callback runs.
		final String[] reply = new String[1];
		// For root "signin" and inner "<pf>android</pf>", the body is the XML declaration, a
		// newline and "<signin><pf>android</pf></signin>".
		DataTransfer.sendDataAsync("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<" + root + ">"
				+ inner + "</" + root + ">", URL, r -> reply[0] = r);
		// waitFor polls until the callback has stored a reply and returns false if none arrives,
		// which fails the test.
		assertTrue(waitFor(() -> reply[0] != null));
		// On a successful parse, parseXml hands back the handler it was given, so the caller gets
		// the same object already filled.
		assertTrue(XmlParseUtil.parseXml(reply[0], handler) == handler);
		return handler;
	}

	private static String session() {
		// Signs in and checks that the server holds the returned id, so the tests that pass the id
		// know it is live.
		String id = ask("signin", "<pf>android</pf>", new SigninHandler()).getSigninData().getSessionid();
		assertTrue(server.hasSession(id));
		return id;
	}

	@Test
	public void signinGivesSessionAndUnknownRequestFails() {
		SigninHandler signin = ask("signin", "<pf>android</pf><imei>123456</imei>", new SigninHandler());
		assertEquals("1", signin.getSigninData().getRes());
		assertTrue(server.hasSession(signin.getSigninData().getSessionid()));
		// A root the server does not know still gets an answer, with result "0".
		assertEquals("0", ask("nosuch", "", new SigninHandler()).getSigninData().getRes());
		// Empty input is not parsed: parseXml returns null instead of the handler.
		assertNull(XmlParseUtil.parseXml("", new SigninHandler()));
	}

	@Test
	public void loginHandlerReadsUserOrFailureCode() {
		String sid = session();
		// Registers the user first so that the login below can succeed; the register reply is
		// parsed but not checked.
		ask("register", "<uid>amy</uid><ps>pw1</ps><email>amy@example.com</email>", new LoginHandler());
		LoginData ok = ask("login", "<sessionid>" + sid + "</sessionid><uid>amy</uid><ps>pw1</ps>", new LoginHandler()).getLoginData();
		assertEquals("1", ok.getRes());
		assertEquals("amy", ok.getUid());
		assertEquals("1", ok.getUser_type());
		assertEquals("0", ask("login", "<sessionid>" + sid + "</sessionid><uid>amy</uid><ps>bad</ps>", new LoginHandler()).getLoginData().getRes());
		// A session id the server never issued gives "103", even though the password is right.
		assertEquals("103", ask("login", "<sessionid>gone</sessionid><uid>amy</uid><ps>pw1</ps>", new LoginHandler()).getLoginData().getRes());
	}

	@Test
	public void leftmeuHandlerListsMenuItems() {
		List<MenuData> menu = ask("leftmeu", "", new LeftmeuHandler()).getLeftmeuDataList();
		// Only the first menu entry is checked in detail; the list just has to hold at least four.
		assertTrue(menu.size() >= 4);
		assertEquals("首页", menu.get(0).getName());
		assertEquals("home", menu.get(0).getType());
		assertEquals("http://203.0.113.10/travelservice/uploads/menu/home_on.png", menu.get(0).getHighlight_icon_url());
	}

	@Test
	public void validToolListHandlerReadsToolsOrEmptyCode() {
		ValidToolListHandler tools = ask("valid_tools", "<tool_type>daily_tool</tool_type>", new ValidToolListHandler());
		assertEquals("1", tools.getRes());
		TootListData weather = tools.getList().get(0);
		assertEquals("天气", weather.getName());
		assertEquals("/tools/weather.png", weather.getImageurl());
		// The tool's web_url comes Base64-encoded and the handler leaves it that way; decoding it
		// gives the page address.
		assertEquals("http://203.0.113.10/travelservice/index.php/audiohelper_html/weather",
				new String(Base64.decode(weather.getWeb_url())));
		ValidToolListHandler none = ask("valid_tools", "<tool_type>nosuch</tool_type>", new ValidToolListHandler());
		// An unknown tool type gives the no-data code and an empty list rather than a null one.
		assertEquals(XmlParseUtil.XML_RES_NULLDATA, none.getRes());
		assertTrue(none.getList().isEmpty());
	}

	@Test
	public void voiceQuestionHandlerReadsAnswerKeepingBase64() {
		String sid = session();
		VoiceQuestionData call = ask("question_new_helper", "<sessionid>" + sid + "</sessionid><question>客服热线</question><city>北京</city>",
				new VoiceQuestionHandler()).getVoiceQuestionData();
		assertEquals("1", call.getRes());
		assertEquals(VoiceQuestionHandler.ACTION_TYPE_CALL_STR, call.getAction_type());
		assertEquals(VoiceQuestionHandler.CONTENT_TEXT_TYPE_STR, call.getContent_type());
		assertEquals("10000", call.getAnswer());
		VoiceQuestionData weather = ask("question_new_helper", "<sessionid>" + sid + "</sessionid><question>天气</question><city>北京</city>",
				new VoiceQuestionHandler()).getVoiceQuestionData();
		assertEquals(VoiceQuestionHandler.CONTENT_HTML_TYPE_STR, weather.getContent_type());
		assertEquals("天气", weather.getPrompt());
		// An HTML answer stays Base64-encoded in the data object, and only after decoding does it
		// hold the city's weather text.
		assertTrue(new String(Base64.decode(weather.getAnswer())).contains("北京天气"));
		assertEquals("103", ask("question_new_helper", "<sessionid>gone</sessionid><question>天气</question>",
				new VoiceQuestionHandler()).getVoiceQuestionData().getRes());
	}

	@Test
	public void flowTagHandleNumbersPicturesAfterMaxIndex() {
		String sid = session();
		FlowTagHandle feed = ask("suggestion_hot", "<sessionid>" + sid + "</sessionid><page>1</page><pagenum>3</pagenum><max_id>4</max_id>",
				new FlowTagHandle(10));
		assertEquals("1", feed.getRes());
		assertEquals(3, feed.getFeed().size());
		FlowTag third = feed.getFeed().get(0);
		assertEquals(11, third.getIndex());
		assertEquals("http://203.0.113.10/travelservice/uploads/pic/p3.png", third.getFileName());
		assertEquals(340, third.getItemHeight());
		assertEquals(3, third.getOrdertype());
		assertEquals(13, feed.getFeed().get(2).getIndex());
		FlowTagHandle none = ask("suggestion_hot", "<sessionid>" + sid + "</sessionid><max_id>1</max_id>", new FlowTagHandle());
		// With max_id 1 the server reports nothing new, and the feed is an empty list.
		assertEquals(XmlParseUtil.XML_RES_NO_UPDATE_CODE_STR, none.getRes());
		assertTrue(none.getFeed().isEmpty());
	}
}
