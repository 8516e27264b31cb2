/*
 * Exercises RouteMapActivity and the screens it opens under Robolectric, against a backend started
 * once for the class. Before every test, both location permissions are granted, GPS is enabled and
 * a last-known fix is set. Tests enter either through say, which types a sentence into
 * KeyWordsAnalyseActivity and captures the intent it starts, or through intents built with the
 * extras the map reads: "nearWords", "start", "end" and "bGetMyLocation". Child screens are built
 * from the captured intents, and their result intents are handed back with receiveResult. idle
 * moves the main looper's clock forward so posted work runs, and waitFor polls for work that
 * finishes later.
 */
package com.landalio.voice_assistant.routemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;
import com.landalio.voice_assistant.utils.MyApp;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Map jobs of the stand-in map SDK: nearby search, merchant details, routes, the address picker, my position. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {
	private static BackendServer server;
	/**
	 * The application is read again in setUp for each test and cast to MyApp where its location
	 * fields are checked.
	 */
	private Application app;

	@BeforeClass
	public static void startBackend() throws Exception {
		server = TestSupport.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	/** A GPS fix near 中关村, Beijing. */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Grants both permissions and enables the GPS provider, so the activity may read the
		// LocationManager; the last-known fix gives it a position at once.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9830, 116.3150));
	}

	/**
	 * Builds a GPS fix with 20 m accuracy, stamped with the current wall-clock time.
	 */
	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void nearbySentenceListsPlacesAndTapOpensMerchantDetail() throws Exception {
		// The sentence goes through the main screen's analysis, which picks RouteMapActivity and
		// puts the keyword into "nearWords".
		Intent intent = say("附近的餐厅");
		assertEquals(RouteMapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("餐厅", intent.getStringExtra("nearWords"));
		// visible() attaches the window, so the MapView is laid out and its projection can turn
		// geo points into pixels.
		final RouteMapActivity map = Robolectric.buildActivity(RouteMapActivity.class, intent).setup().visible().get();
		final MapView mapView = (MapView) map.findViewById(R.id.route_mapView);
		// The POI overlay exists only once the nearby search has answered, so polling for it waits
		// for the search to finish.
		assertTrue(TestSupport.waitFor(() -> poiOverlay(mapView) != null));
		// the restaurant listed on the map opens its popup when tapped
		GeoPoint restaurant = new GeoPoint(39983400, 116316000);
		// GeoPoint takes microdegrees: 39983400 is 39.9834° and 116316000 is 116.316°. This is
		// just north-east of the setUp fix at 39.9830, 116.3150.
		Point p = mapView.getProjection().toPixels(restaurant, null);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same pixel make a tap on the overlay item.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// Lets the tap's posted work run, so the popup exists before it is read.
		idle(300);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertNotNull(popup);
		// The popup's first child is the row; it shows the name and the address on two lines.
		TextView item = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		assertEquals("中关村川味餐厅\n海淀区中关村大街18号", item.getText().toString());
		item.performClick();
		idle(300);
		// The detail screen is started for a result, so the chosen merchant returns to the map
		// through receiveResult.
		Intent detail = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(SearchMerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
		SearchMerchantDetailActivity merchant = Robolectric.buildActivity(SearchMerchantDetailActivity.class, detail)
				.setup().get();
		assertEquals("010-62510001", text(merchant, R.id.searchMerchantDetail_phone_textView));
		assertEquals("北京市海淀区中关村大街18号", text(merchant, R.id.searchMerchantDetail_address_textView));
		merchant.findViewById(R.id.setEnd_button).performClick();
		// setEnd_button sets the detail screen's result, and passing that result to the map fills
		// its end field with the merchant name.
		shadowOf(map).receiveResult(detail, Activity.RESULT_OK, shadowOf(merchant).getResultIntent());
		assertEquals("中关村川味餐厅", text(map, R.id.search_end_autoCompleteTextView));
	}

	@Test
	public void routeBetweenTwoNamedPlacesShowsItsDistance() throws Exception {
		Intent intent = say("从天安门广场到王府井怎么走");
		assertEquals("天安门广场", intent.getStringExtra("start"));
		assertEquals("王府井", intent.getStringExtra("end"));
		final RouteMapActivity map = Robolectric.buildActivity(RouteMapActivity.class, intent).setup().get();
		// The summary text view becomes visible only once the route search has a result.
		waitForSummary(map);
		// 1483 m to 王府井烤鸭饭店 on foot at 4 km/h; the taxi's first 3 km cost 10
		assertEquals("步行约需22分钟，全程1.483公里，打车约10元", text(map, R.id.search_startAndEnd_warning_title_textView));
		// by bus: 12 km/h plus the wait for one line
		map.findViewById(R.id.route_composer_takeBus_button).performClick();
		idle(300);
		assertEquals("公交约需15分钟，全程1.483公里", text(map, R.id.search_startAndEnd_warning_title_textView));
	}

	@Test
	public void unclearPlaceOpensPickerForStartThenEndAndSearchesAgainWithTheMode() throws Exception {
		Intent intent = new Intent(app, RouteMapActivity.class);
		intent.putExtra("start", "中关村");
		intent.putExtra("end", "北京火车站");
		RouteMapActivity map = Robolectric.buildActivity(RouteMapActivity.class, intent).setup().get();
		waitForSummary(map);
		// An unclear place makes the map open RouteAddressActivity for a result after the first
		// search.
		assertEquals(RouteAddressActivity.class.getName(), shadowOf(map).getNextStartedActivityForResult().intent
				.getComponent().getClassName());
		// the driving mode goes through both pickers and the search runs again by car
		map.findViewById(R.id.route_composer_drive_button).performClick();
		idle(300);
		Intent startPicker = shadowOf(map).getNextStartedActivityForResult().intent;
		assertTrue(startPicker.getBooleanExtra("bStart", false));
		Intent chosen = pick(startPicker, 0);
		assertEquals("中关村川味餐厅", chosen.getStringExtra("start"));
		// Delivering the start picker's result is what starts the end picker, so the next started
		// intent is read only after this call.
		shadowOf(map).receiveResult(startPicker, Activity.RESULT_OK, chosen);
		Intent endPicker = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(false, endPicker.getBooleanExtra("bStart", true));
		assertEquals(2, endPicker.getIntExtra("searchType", 0));
		Intent end = pick(endPicker, 0);
		assertEquals("北京火车站", end.getStringExtra("end"));
		shadowOf(map).receiveResult(endPicker, Activity.RESULT_OK, end);
		idle(300);
		// After both results the search runs again in driving mode, and the picked start name
		// fills the start field.
		assertTrue(text(map, R.id.search_startAndEnd_warning_title_textView).startsWith("驾车约需"));
		assertEquals("中关村川味餐厅", text(map, R.id.search_start_autoCompleteTextView));
	}

	@Test
	public void searchWithNoMatchShowsNoResultText() throws Exception {
		nearby("潜水艇");
		assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		// A keyword with no match leads to the searchMerchant_failed_warning_str toast.
		assertEquals(app.getString(R.string.searchMerchant_failed_warning_str), ShadowToast.getTextOfLatestToast());
	}

	/** Nothing within 5 km: the in-city search names the other cities that have it, or finds typed words in the city. */
	@Test
	public void searchFallsBackFromNearbyToCity() throws Exception {
		// Clears earlier toasts, so the poll below only succeeds on a toast from this search.
		ShadowToast.reset();
		RouteMapActivity map = nearby("粤菜");
		assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		// When nothing is found nearby, the toast names the city where the in-city search found
		// results.
		assertEquals("在广州市,找到结果", ShadowToast.getTextOfLatestToast());
		TextView field = (TextView) map.findViewById(R.id.search_merchant_autoCompleteTextView);
		field.setText("烤鸭");
		// Setting the text and sending IME_ACTION_SEARCH runs a search for the typed words, and a
		// POI overlay shows that it found results.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final MapView mapView = (MapView) map.findViewById(R.id.route_mapView);
		assertTrue(TestSupport.waitFor(() -> poiOverlay(mapView) != null));
	}

	@Test
	public void myPositionComesFromLocationManagerWithItsCity() throws Exception {
		// no last known fix: one update is asked for
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With no last-known fix the activity has to ask for an update, and simulateLocation then
		// delivers the fix to its listener.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		Intent intent = new Intent(app, RouteMapActivity.class);
		intent.putExtra("bGetMyLocation", true);
		Robolectric.buildActivity(RouteMapActivity.class, intent).setup().get();
		shadowOf(lm).simulateLocation(fix(39.9830, 116.3150));
		// The city is set last in what this test observes, so the test waits on it before reading
		// the other fields. The latitude is stored as "39.983", which is how the double 39.9830
		// prints.
		assertTrue(TestSupport.waitFor(() -> "北京市".equals(((MyApp) app).getCityStr())));
		assertEquals("39.983", ((MyApp) app).getmLatitude());
		assertEquals("海淀区", ((MyApp) app).getDistrictStr());
	}

	private RouteMapActivity nearby(String words) {
		Intent intent = new Intent(app, RouteMapActivity.class);
		intent.putExtra("nearWords", words);
		// visible() is needed here as well, so the map can be laid out for the overlay.
		return Robolectric.buildActivity(RouteMapActivity.class, intent).setup().visible().get();
	}

	/** Types a sentence on the main screen, sends it, and returns the activity it starts. */
	private Intent say(String sentence) throws Exception {
		// Builds a fresh main screen on every call.
		KeyWordsAnalyseActivity main = Robolectric.buildActivity(KeyWordsAnalyseActivity.class).setup().get();
		((TextView) main.findViewById(R.id.keywordsAnalyse_sound_editText)).setText(sentence);
		main.findViewById(R.id.keywordsAnalyse_send_button).performClick();
		// Lets the click's posted work run before the started intent is read.
		idle(300);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** Opens the address picker, waits for its list and taps a row; returns its result. */
	private Intent pick(Intent picker, int row) throws Exception {
		// The picker is built from the intent the map started for a result and made visible, so
		// its list is laid out.
		final RouteAddressActivity a = Robolectric.buildActivity(RouteAddressActivity.class, picker).setup().visible()
				.get();
		final ListView list = (ListView) a.findViewById(R.id.route_address_listView);
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		// Clicks with a null view; the position and the id are both the row index.
		list.performItemClick(null, row, row);
		// Returns whatever result intent the picker set in its click handler.
		return shadowOf(a).getResultIntent();
	}

	private void waitForSummary(final Activity map) throws Exception {
		View summary = map.findViewById(R.id.search_startAndEnd_warning_title_textView);
		assertTrue(TestSupport.waitFor(() -> summary.getVisibility() == View.VISIBLE));
	}

	/**
	 * Returns the first PoiOverlay on the map, or null while no search result has been drawn.
	 */
	private static PoiOverlay poiOverlay(MapView mapView) {
		for (Overlay o : mapView.getOverlays()) {
			if (o instanceof PoiOverlay) {
				return (PoiOverlay) o;
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle(long ms) throws Exception {
		// idleFor advances the main looper's clock by ms and runs every task due in that time; the
		// short sleep gives other threads a moment.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
		Thread.sleep(10);
	}
}
