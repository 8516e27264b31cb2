/*
 * Robolectric tests of the daily tools screens, each run against a fresh local backend. A test
 * builds an activity from an intent carrying name and type extras, then uses waitFor or settle so
 * replies from background threads reach the main looper before it asserts on views, toasts,
 * started intents or link handling. Tiles are found by walking the grid's views and are matched by
 * their visible label. Link tests call the page's WebViewClient directly instead of loading real
 * pages.
 */
package com.landalio.voice_assistant.daily_application;

import static com.landalio.voice_assistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.adapter.PictureAdapter;
import com.landalio.voice_assistant.data.TootListData;
import com.landalio.voice_assistant.picture.ui.ImageDetailActivity;
import com.landalio.voice_assistant.utils.Base64;
import com.landalio.voice_assistant.utils.MyApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** 日常工具: the tools grid from valid_tools, the weather page and fortune telling. */
@RunWith(RobolectricTestRunner.class)
public class DailyToolsTest {
	/**
	 * Replaced in every setUp. toolsGridErrors stops it and starts a new one, so tearDown always
	 * has a running server to stop.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		// Starting the server also points landalio.backend at it.
		server = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Lets a reply that changes nothing visible arrive. */
	private static void settle() throws InterruptedException {
		// Ten rounds of 100 ms looper time plus a 50 ms sleep, about half a second of real time,
		// for cases with no visible change to wait on.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private static DailyApplicationActivity grid(String type) {
		// type selects which tool list the grid asks for; name is the screen title.
		return Robolectric.buildActivity(DailyApplicationActivity.class,
				new Intent().putExtra("name", "日常工具").putExtra("type", type)).setup().get();
	}

	/** The tile images (tagged with their tool) in grid order. */
	private static List<View> tiles(View v, List<View> out) {
		// Depth-first, so tiles come back in layout order; the views inside a matching tile are
		// not searched.
		if (v.getId() == R.id.tools_asyncLoadImageView) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				tiles(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static List<View> tiles(Activity a) {
		return tiles(a.findViewById(R.id.daliytools_layoutContainer), new ArrayList<View>());
	}

	private static String name(View tile) {
		// The label is a sibling of the tile image, so it is looked up through the tile's parent.
		return ((TextView) ((View) tile.getParent()).findViewById(R.id.tools_pictureName)).getText().toString();
	}

	@Test
	public void toolsGridShowsTheToolsOfOneType() {
		final DailyApplicationActivity a = grid("daily_tool");
		assertTrue(waitFor(() -> !tiles(a).isEmpty()));
		List<String> names = new ArrayList<String>();
		for (View t : tiles(a)) {
			names.add(name(t));
			// Each tile's tag carries its tool data, whose name must match the visible label.
			assertEquals(name(t), ((TootListData) t.getTag()).getName());
		}
		assertEquals(Arrays.asList("天气", "算命抽签", "空气质量", "股票查询", "周公解梦", "菜谱", "民间偏方", "星座运势",
				"笑话大全", "美图"), names);
	}

	@Test
	public void toolsGridErrors() throws Exception {
		// a type with no tools (701) shows no tiles; no backend shows the failure toast
		DailyApplicationActivity empty = grid("network_tool");
		settle();
		// Robolectric resets toasts between tests, so null means this empty grid showed no toast.
		assertTrue(tiles(empty).isEmpty());
		assertNull(ShadowToast.getLatestToast());
		// With the server gone, the next grid's request fails and the failure toast is expected.
		server.stop();
		grid("daily_tool");
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.access_data_failed_str),
				ShadowToast.getTextOfLatestToast());
		// A new server, so tearDown has one to stop and the property points at a live address
		// again.
		server = TestSupport.startBackend();
	}

	private static CommenWapShowActivity openWeather() {
		((MyApp) RuntimeEnvironment.getApplication()).setCityStr("杭州市");
		final DailyApplicationActivity a = grid("daily_tool");
		assertTrue(waitFor(() -> !tiles(a).isEmpty()));
		View weather = null;
		for (View t : tiles(a)) {
			if ("天气".equals(name(t))) {
				weather = t;
			}
		}
		// A missing weather tile leaves this null, and the test fails here.
		weather.performClick();
		// getNextStartedActivity consumes the intent, which is then used to build the weather page
		// itself.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(CommenWapShowActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(CommenWapShowActivity.WEATHER_ACTION, i.getAction());
		return Robolectric.buildActivity(CommenWapShowActivity.class, i).setup().get();
	}

	@Test
	public void weatherTileOpensTheWeatherPageWithTheCity() {
		CommenWapShowActivity w = openWeather();
		WebView web = (WebView) w.findViewById(R.id.commen_wap_webView);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The backend base, the weather path, and city= followed by the Base64 of 杭州 in the
		// default charset.
		assertEquals(System.getProperty("landalio.backend") + "travelservice/index.php/audiohelper_html/weather?city=" + Base64.encode("杭州".getBytes()),
				shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void weatherPageLinks() {
		CommenWapShowActivity w = openWeather();
		WebView web = (WebView) w.findViewById(R.id.commen_wap_webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// a backend link loads through the address setting; a tel: link does nothing here
		client.shouldOverrideUrlLoading(web, "http://203.0.113.10/travelservice/index.php/audiohelper_html/air");
		assertEquals(System.getProperty("landalio.backend") + "travelservice/index.php/audiohelper_html/air", shadowOf(web).getLastLoadedUrl());
		// On this page a tel: link neither loads nor starts anything, unlike the discount page
		// below.
		client.shouldOverrideUrlLoading(web, "tel:10000");
		assertEquals(System.getProperty("landalio.backend") + "travelservice/index.php/audiohelper_html/air", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(w).getNextStartedActivity());
		// a share action shows the share button; an image link opens the picture viewer
		View share = w.findViewById(R.id.commen_wap_bottom_share_imageView);
		assertEquals(View.GONE, share.getVisibility());
		// The uoojiaction=100 query reveals the share button.
		client.shouldOverrideUrlLoading(web, "http://203.0.113.10/travelservice/index.php/audiohelper_html/tool?uoojiaction=100");
		assertEquals(View.VISIBLE, share.getVisibility());
		String img = "http://203.0.113.10/travelservice/uploads/fortune/slip1.png?uoojicmd=imgbrowser";
		// The uoojicmd=imgbrowser query marks an image link; the whole URL, query included, is
		// passed on as image_url.
		client.shouldOverrideUrlLoading(web, img);
		Intent i = shadowOf(w).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(img, i.getStringExtra("image_url"));
		// refreshing asks question_new_helper; without a session the reply fails and the user is told
		w.findViewById(R.id.commen_wap_bottom_refresh_imageView).performClick();
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(w.getString(R.string.access_data_failed_str), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clientToolShowsItsPicture() {
		final DailyApplicationActivity a = grid("daily_tool");
		assertTrue(waitFor(() -> !tiles(a).isEmpty()));
		for (View t : tiles(a)) {
			if ("笑话大全".equals(name(t))) {
				t.performClick();
			}
		}
		Intent i = shadowOf(a).getNextStartedActivity();
		// The type "client" marks a tool that is shown as a picture instead of server content.
		assertEquals("client", i.getStringExtra("type"));
		CommenWapShowActivity joke = Robolectric.buildActivity(CommenWapShowActivity.class, i).setup().get();
		ImageView picture = (ImageView) joke.findViewById(R.id.commen_wap_asyncLoadImageView);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// the loaded picture, not the placeholder that stands while it loads
		assertTrue(waitFor(() -> picture.getDrawable().getClass() == BitmapDrawable.class));
	}

	@Test
	public void fortuneDrawShowsAnImage() {
		// the shake sound plays through Robolectric's media player, which needs to know its length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		final FortuneTellingActivity f = Robolectric.buildActivity(FortuneTellingActivity.class,
				new Intent().putExtra("name", "算命抽签").putExtra("type", "client")).setup().get();
		// The top-right button starts a draw without a real shake.
		f.findViewById(R.id.topRightButton).performClick();
		final View resolve = f.findViewById(R.id.fortune_first_resolveballot_linearlayout);
		// The resolve panel appears only after the asynchronous shake has finished.
		assertTrue(waitFor(() -> resolve.getVisibility() == View.VISIBLE));
		f.findViewById(R.id.fortune_first_resolveballotButton).performClick();
		final ImageView image = (ImageView) f
				.findViewById(R.id.fortune_resultAsyncLoadImageView);
		// A non-null bitmap means a real image was decoded, not just a drawable set.
		assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null));
		assertEquals(View.VISIBLE, f.findViewById(R.id.fortune_resultRelativeLayout).getVisibility());
	}

	@Test
	public void pictureGridShowsTheNewItemsItIsGiven() {
		TootListData weather = new TootListData();
		weather.setName("天气");
		weather.setImageurl("/tool/weather.png");
		TootListData recipes = new TootListData();
		recipes.setName("菜谱");
		recipes.setImageurl("/tool/recipes.png");
		PictureAdapter adapter = new PictureAdapter(RuntimeEnvironment.getApplication(), 0,
				new ArrayList<TootListData>(Arrays.asList(weather)));
		// The first getView uses the old list, and the second gets no convert view, so the label
		// can only come from the replaced list.
		adapter.getView(0, null, null);
		adapter.setView_ArrayList(new ArrayList<TootListData>(Arrays.asList(recipes)));
		adapter.notifyDataSetChanged();
		View row = adapter.getView(0, null, null);
		assertEquals("菜谱", ((TextView) row.findViewById(R.id.pictureName)).getText().toString());
	}

	private static ActivityController<FortuneTellingActivity> fortune() {
		// Needed before setup, because the activity's media player asks for the sound's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		return Robolectric.buildActivity(FortuneTellingActivity.class,
				new Intent().putExtra("name", "算命抽签").putExtra("type", "client")).setup();
	}

	@Test
	public void fortuneBackDuringTheShakeStaysOnTheShake() throws Exception {
		FortuneTellingActivity f = fortune().get();
		f.findViewById(R.id.topRightButton).performClick();
		// Back pressed during the shake. The 2500 ms sleep lets the shake's delayed work run, so a
		// late result would show the panel.
		f.findViewById(R.id.topBackButton).performClick();
		Thread.sleep(2500);
		settle();
		assertEquals(View.GONE, f.findViewById(R.id.fortune_first_resolveballot_linearlayout).getVisibility());
	}

	@Test
	public void fortuneLeftDuringTheShakeEndsQuietly() throws Exception {
		ActivityController<FortuneTellingActivity> c = fortune();
		c.get().findViewById(R.id.topRightButton).performClick();
		// No assertion follows: the test passes if the shake's delayed work runs after destroy
		// without throwing.
		c.pause().stop().destroy();
		Thread.sleep(2500);
		settle();
	}

	@Test
	public void fortuneListensForShakesOnlyWhileShown() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Added before the activity is built, so it has an accelerometer to register for.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<FortuneTellingActivity> c = fortune();
		// The activity itself is the sensor listener; it must be registered while resumed and
		// removed while paused.
		assertTrue(shadowOf(sm).hasListener(c.get()));
		c.pause();
		assertFalse(shadowOf(sm).hasListener(c.get()));
		c.resume();
		assertTrue(shadowOf(sm).hasListener(c.get()));
	}

	/** A web page screen opened without a menu action: type server loads content (Base64), client shows a picture. */
	private static <T extends Activity> T page(Class<T> c, String action, String type, String content) {
		// The action is set only when given, so pages can be opened both with and without a menu
		// action.
		Intent i = new Intent().putExtra("name", "天气").putExtra("type", type).putExtra("content", content);
		return Robolectric.buildActivity(c, action == null ? i : i.setAction(action)).setup().get();
	}

	/**
	 * Base64 content for "server" pages, naming a backend page that the screen decodes and loads.
	 */
	private static final String AIR = Base64.encode("http://203.0.113.10/travelservice/index.php/audiohelper_html/air".getBytes());

	/** Taps a secure link in the page; it opens in the page. */
	private static void secureLinkOpens(Activity a) {
		WebView web = (WebView) a.findViewById(R.id.commen_wap_webView);
		// An https link stays inside the WebView and becomes the last loaded URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/page");
		assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
	}

	private static boolean spinnerShown() throws InterruptedException {
		settle();
		// The app's latest popup window is taken as the loading spinner.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing();
	}

	@Test
	public void weatherPageSecureLinkOpens() {
		secureLinkOpens(openWeather());
	}

	@Test
	public void messagePageSecureLinkOpens() {
		secureLinkOpens(page(MessageWapShowActivity.class, null, "server", AIR));
	}

	@Test
	public void phonePageSecureLinkOpens() {
		secureLinkOpens(page(PhoneWapShowActivity.class, null, "server", AIR));
	}

	@Test
	public void discountPageSecureAndPhoneLinks() {
		DecostWapShowActivity d = page(DecostWapShowActivity.class, null, "server", AIR);
		secureLinkOpens(d);
		WebView web = (WebView) d.findViewById(R.id.commen_wap_webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10000");
		Intent dial = shadowOf(d).getNextStartedActivity();
		// The discount page hands tel: links to a dialer through ACTION_DIAL, with the number
		// unchanged.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10000", dial.getDataString());
	}

	@Test
	public void messagePageFailedQueryIsToldAndStopsTheSpinner() throws Exception {
		// Opened with WEATHER_ACTION, the page sends a query; no session is signed in, so the
		// failure toast is expected.
		page(MessageWapShowActivity.class, MessageWapShowActivity.WEATHER_ACTION, "server", AIR);
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.access_data_failed_str), ShadowToast.getTextOfLatestToast());
		assertFalse(spinnerShown());
	}

	@Test
	public void phonePageFailedQueryIsToldAndStopsTheSpinner() throws Exception {
		page(PhoneWapShowActivity.class, PhoneWapShowActivity.WEATHER_ACTION, "server", AIR);
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.access_data_failed_str), ShadowToast.getTextOfLatestToast());
		assertFalse(spinnerShown());
	}

	@Test
	public void messagePageWithoutAPageStopsTheSpinner() throws Exception {
		// Type "client" with empty content gives the page nothing to load.
		page(MessageWapShowActivity.class, null, "client", "");
		assertFalse(spinnerShown());
	}

	@Test
	public void discountPageWithoutAPageStopsTheSpinner() throws Exception {
		page(DecostWapShowActivity.class, null, "client", "");
		assertFalse(spinnerShown());
	}

	@Test
	public void weatherPageMailOptionOffersMailApps() throws Exception {
		CommenWapShowActivity w = openWeather();
		WebView web = (WebView) w.findViewById(R.id.commen_wap_webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://203.0.113.10/travelservice/index.php/audiohelper_html/tool?uoojiaction=110");
		w.findViewById(R.id.commen_wap_bottom_share_imageView).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.popShare_bt_shareEmail).performClick();
		settle();
		Intent chooser = shadowOf(w).getNextStartedActivity();
		// The chooser wraps a send intent of type message/rfc822, so only mail apps are offered.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}
}
