/*
 * Checks that the route map's voice buttons feed the recognised text into the same place searches
 * as typed input. The test grants location permissions and sets a last known GPS location before
 * building RouteMapActivity. For each field, say presses the voice button, types the sentence into
 * the newest dialog's edit field and presses its positive button, then waits for the dialog to
 * close and the field to fill. Search results are observed as a PoiOverlay on the MapView and as a
 * warning title that becomes visible once both start and end are set.
 */
package com.landalio.voice_assistant.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.routemap.RouteMapActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The map's voice buttons deliver what was said into the same searches as typed places. */
@RunWith(RobolectricTestRunner.class)
public class MapVoiceTest {
	/**
	 * Shared by the whole class: started before the first test and stopped after the last.
	 */
	private static BackendServer server;
	private RouteMapActivity map;

	@BeforeClass
	public static void startBackend() {
		server = TestSupport.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	@Test
	public void saidPlacesSearchNearbyAndFindTheRoute() {
		Application app = RuntimeEnvironment.getApplication();
		// The permissions and last known location are set before buildActivity(...).setup(), which
		// runs the creation lifecycle, so they are already present when the activity starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9830);
		fix.setLongitude(116.3150);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		map = Robolectric.buildActivity(RouteMapActivity.class).setup().get();

		// voice search drops the full stop
		say(R.id.search_merchant_sound_imageButton, R.id.search_merchant_autoCompleteTextView, "餐厅。");
		// The sentence ends in the full stop '。', which the voice path strips, so the field holds
		// only the two characters before it.
		assertEquals("餐厅", text(R.id.search_merchant_autoCompleteTextView));
		MapView mapView = (MapView) map.findViewById(R.id.route_mapView);
		// The search answers asynchronously, so the overlays are polled until one is a PoiOverlay.
		assertTrue(TestSupport.waitFor(() -> {
			for (Overlay o : mapView.getOverlays()) {
				if (o instanceof PoiOverlay) {
					return true;
				}
			}
			return false;
		}));

		say(R.id.search_start_sound_imageButton, R.id.search_start_autoCompleteTextView, "天安门广场");
		say(R.id.search_end_sound_imageButton, R.id.search_end_autoCompleteTextView, "北京火车站");
		assertEquals("天安门广场", text(R.id.search_start_autoCompleteTextView));
		// Filling start and end triggers the route search, and its result appears in the warning
		// title, whose prefix is then checked.
		assertTrue(TestSupport.waitFor(() -> map.findViewById(R.id.search_startAndEnd_warning_title_textView).getVisibility() == View.VISIBLE));
		assertTrue(text(R.id.search_startAndEnd_warning_title_textView).startsWith("步行约需"));
	}

	/** Presses a voice button, says the sentence into the dialog and waits for the field to show it. */
	private void say(int button, int field, String sentence) {
		// getLatestDialog is read straight after the click, so the button must open its dialog
		// synchronously, or an older dialog would be used.
		map.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(android.R.id.edit)).setText(sentence);
		dialog.findViewById(android.R.id.button1).performClick();
		// Both conditions are needed: the field is filled only after the dialog has closed and the
		// result has been delivered.
		assertTrue(TestSupport.waitFor(() -> !dialog.isShowing() && text(field).length() > 0));
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}
}
