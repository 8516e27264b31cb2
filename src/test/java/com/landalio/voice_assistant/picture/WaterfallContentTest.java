/*
 * Drives ContentActivity under Robolectric against a backend started once for the class. It checks
 * the two-column picture feed: a first page of 20, growth to 24 after "load more", a
 * pull-to-refresh that adds nothing, spinners replaced by bitmaps, a tap that opens
 * ImageDetailActivity at the tapped picture, and column widths that fit the screen. setUp signs in
 * before every test and stores the session id on MyApp before any activity is built. The helper
 * shown counts items across both columns, and touch sends single MotionEvents so gestures reach
 * the views as real input.
 */
package com.landalio.voice_assistant.picture;

import static com.landalio.voice_assistant.TestSupport.signIn;
import static com.landalio.voice_assistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.picture.ui.ImageDetailActivity;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.waterfall_flow.ContentActivity;
import com.landalio.voice_assistant.waterfall_flow.InfoImageView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The left menu's picture feed (waterfall_flow.ContentActivity): pages, refresh, tap to the pager. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallContentTest {
	/**
	 * Shared by every test in the class; it is started once in startServer and stopped once in
	 * stopServer.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startBackend();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Runs before each test, so every ContentActivity is created while MyApp holds a fresh session
	 * id from signIn.
	 */
	@Before
	public void setUp() throws Exception {
		((MyApp) RuntimeEnvironment.getApplication()).setmSessionId(signIn());
	}

	/**
	 * newsLeftLayout holds the two column groups as its first two children, so the feed total is
	 * the sum of their child counts, for example 10 on the left plus 10 on the right for the first
	 * page of 20.
	 */
	private static int shown(ContentActivity a) {
		ViewGroup columns = (ViewGroup) a.findViewById(R.id.newsLeftLayout);
		return ((ViewGroup) columns.getChildAt(0)).getChildCount() + ((ViewGroup) columns.getChildAt(1)).getChildCount();
	}

	/**
	 * Both the down time and the event time are the current uptime, and x is fixed at 10, so a
	 * sequence of calls with a changing y forms a vertical drag.
	 */
	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void firstPageMoreAndRefresh() {
		final ContentActivity a = Robolectric.buildActivity(ContentActivity.class,
				new Intent().putExtra("name", "美景")).setup().get();
		assertTrue(waitFor(() -> shown(a) == 20));
		// totalflowTagList is static on ContentActivity, so it is read directly and must match
		// what the columns show.
		assertEquals(20, ContentActivity.totalflowTagList.size());

		a.findViewById(R.id.newsLoadMore).performClick();
		assertTrue(waitFor(() -> shown(a) == 24));
		assertEquals(24, ContentActivity.totalflowTagList.size());
		// Index 23 is the last of the 24 entries, so the second page is appended after the first
		// 20 rather than placed before them.
		assertTrue(ContentActivity.totalflowTagList.get(23).getFileName().endsWith("/pic/p1.png"));

		// a pull asks only for pictures newer than the first shown: none, so the list stays
		View refresh = a.findViewById(R.id.refreshWaterfall);
		// A drag from y 20 to 400 followed by a release starts the refresh, and the big progress
		// bar is visible straight after the release.
		touch(refresh, MotionEvent.ACTION_DOWN, 20);
		touch(refresh, MotionEvent.ACTION_MOVE, 60);
		touch(refresh, MotionEvent.ACTION_MOVE, 400);
		touch(refresh, MotionEvent.ACTION_UP, 400);
		assertEquals(View.VISIBLE, a.findViewById(R.id.progressBarBig).getVisibility());
		// The bar going away marks the end of the refresh request, so the count can then be
		// checked; it stays at 24.
		assertTrue(waitFor(() -> a.findViewById(R.id.progressBarBig).getVisibility() != View.VISIBLE));
		assertEquals(24, shown(a));
	}

	@Test
	public void picturesReplaceTheirSpinners() {
		final ContentActivity a = Robolectric.buildActivity(ContentActivity.class,
				new Intent().putExtra("name", "美景")).setup().get();
		assertTrue(waitFor(() -> shown(a) == 20));
		View first = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.newsLeftLayout)).getChildAt(0)).getChildAt(0);
		// Polls until InfoImageView has a bitmap, after which the item's own progressBar must be
		// INVISIBLE.
		assertTrue(waitFor(() -> ((InfoImageView) first.findViewById(R.id.news_pic)).getBmp() != null));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void tappingAPictureOpensThePagerThere() {
		final ContentActivity a = Robolectric.buildActivity(ContentActivity.class,
				new Intent().putExtra("name", "美景")).setup().get();
		assertTrue(waitFor(() -> shown(a) == 20));
		// The second item of the right column is used, so the pager has to open at a position
		// above 0; the row's tag holds the picture's file name for the later comparison.
		ViewGroup right = (ViewGroup) ((ViewGroup) a.findViewById(R.id.newsLeftLayout)).getChildAt(1);
		Object url = right.getChildAt(1).getTag();
		View item = right.getChildAt(1).findViewById(R.id.news_list);
		touch(item, MotionEvent.ACTION_DOWN, 5);
		touch(item, MotionEvent.ACTION_UP, 5);
		// A down and an up at the same point count as a click, and Robolectric records the started
		// intent instead of launching it.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), next.getComponent().getClassName());

		ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		assertEquals(20, pager.getAdapter().getCount());
		assertTrue(pager.getCurrentItem() > 0);
		// The pager's current index points at the same entry in totalflowTagList as the tapped
		// row's tag, so pager positions follow feed order.
		assertEquals(url, ContentActivity.totalflowTagList.get(pager.getCurrentItem()).getFileName());
	}

	@Test
	public void twoColumnsFitTheScreen() {
		final ContentActivity a = Robolectric.buildActivity(ContentActivity.class,
				new Intent().putExtra("name", "美景")).setup().get();
		assertTrue(waitFor(() -> shown(a) == 20));
		View first = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.newsLeftLayout)).getChildAt(0)).getChildAt(0);
		int width = first.findViewById(R.id.news_pic).getLayoutParams().width;
		int side = a.getResources().getDimensionPixelSize(R.dimen.beautiful_padding_leftorright);
		int mid = a.getResources().getDimensionPixelSize(R.dimen.beautiful_padding_mid);
		// Two picture widths plus both side paddings and the middle gap must fit in the display
		// width. For example, with 10 px paddings on a 320 px screen, each width can be at most
		// 145.
		assertTrue(2 * width + 2 * side + mid <= a.getWindowManager().getDefaultDisplay().getWidth());
	}

	@Test
	public void pullWithoutNetworkEndsTheRefresh() {
		final ContentActivity a = Robolectric.buildActivity(ContentActivity.class,
				new Intent().putExtra("name", "美景")).setup().get();
		assertTrue(waitFor(() -> shown(a) == 20));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device appears offline before the pull starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		ViewGroup refresh = (ViewGroup) a.findViewById(R.id.refreshWaterfall);
		touch(refresh, MotionEvent.ACTION_DOWN, 20);
		touch(refresh, MotionEvent.ACTION_MOVE, 60);
		touch(refresh, MotionEvent.ACTION_MOVE, 400);
		touch(refresh, MotionEvent.ACTION_UP, 400);
		// the header's spinner (first child of the header) goes away
		View headerSpinner = ((ViewGroup) refresh.getChildAt(0)).getChildAt(0);
		// The result of waitFor is ignored here, and the assertFalse below does the check, so a
		// timeout still fails the test.
		waitFor(() -> headerSpinner.getVisibility() != View.VISIBLE);
		assertFalse(headerSpinner.getVisibility() == View.VISIBLE);
	}
}
