/*
 * Exercises the two-column picture waterfall against a shared backend whose feed runs from p24
 * down to p1. It covers the first page of 15, paging to 24 by scrolling to the bottom and lifting
 * the finger, pull-to-refresh back to 15, the feed cached in BESTSCENERY and shown on the next
 * visit, the picture pager and its save, and column placement. Each test sets a fresh session from
 * signIn, then starts the activity with the name "美图". The list checked is the static
 * ContentActivity.totalflowTagList, which the activity fills, so its size and order are compared
 * against what shown() counts on screen. Some tests check AsyncLoadImageView, ImageCacheManager
 * and reading large cached rows on their own.
 */
package com.landalio.voice_assistant.picture;

import static com.landalio.voice_assistant.TestSupport.signIn;
import static com.landalio.voice_assistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.cache.ImageCacheManager;
import com.landalio.voice_assistant.daily_application.BeautifulActivity;
import com.landalio.voice_assistant.daily_application.WaterfallProcess;
import com.landalio.voice_assistant.data.FlowTag;
import com.landalio.voice_assistant.database.BestInfoTable;
import com.landalio.voice_assistant.database.UooDataBaseHelper;
import com.landalio.voice_assistant.picture.ui.ImageDetailActivity;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.views.AsyncLoadImageView;
import com.landalio.voice_assistant.waterfall_flow.ContentActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 美图: the two-column waterfall fed by suggestion_hot, its refresh, paging, cache and picture pager. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallBeautifulTest {
	private static BackendServer server;
	/**
	 * A static list shared by every activity instance, so it holds whatever the most recent
	 * activity loaded.
	 */
	private final List<FlowTag> list = ContentActivity.totalflowTagList;

	@BeforeClass
	public static void startServer() {
		server = TestSupport.startBackend();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		((MyApp) RuntimeEnvironment.getApplication()).setmSessionId(signIn());
	}


	private BeautifulActivity start() {
		ActivityController<BeautifulActivity> c = Robolectric.buildActivity(BeautifulActivity.class,
				new Intent().putExtra("name", "美图")).setup();
		return c.get();
	}

	/**
	 * Adds up the children of every column in the waterfall container, giving the pictures placed
	 * on screen whichever column they are in.
	 */
	private static int shown(BeautifulActivity a) {
		ViewGroup columns = (ViewGroup) a.findViewById(R.id.waterfall_container);
		int n = 0;
		for (int i = 0; i < columns.getChildCount(); i++) {
			n += ((ViewGroup) columns.getChildAt(i)).getChildCount();
		}
		return n;
	}

	/**
	 * Sends one event at x = 10, with the down time and event time both set to now.
	 */
	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void firstPageThenNextPageAreShown() {
		final BeautifulActivity a = start();
		assertTrue(waitFor(() -> shown(a) == 15));
		assertEquals(15, list.size());
		assertTrue(list.get(0).getFileName().endsWith("/travelservice/uploads/pic/p24.png"));

		// scrolled to the bottom, the finger lifted: the next page (older than the last shown) is added
		View scroll = a.findViewById(R.id.waterfall_scroll);
		// The scroll is retried inside the wait until the content is laid out tall enough to
		// scroll.
		assertTrue(waitFor(() -> { scroll.scrollTo(0, 100000); return scroll.getScrollY() > 0; }));
		touch(scroll, MotionEvent.ACTION_UP, 10);
		// The second page adds nine pictures, 15 + 9 = 24, ending at p1, the oldest in the feed.
		assertTrue(waitFor(() -> shown(a) == 24));
		assertEquals(24, list.size());
		assertTrue(list.get(23).getFileName().endsWith("/pic/p1.png"));
	}

	@Test
	public void pullToRefreshReplacesTheList() {
		final BeautifulActivity a = start();
		assertTrue(waitFor(() -> shown(a) == 15));
		View scroll = a.findViewById(R.id.waterfall_scroll);
		scroll.scrollTo(0, 100000);
		touch(scroll, MotionEvent.ACTION_UP, 10);
		assertTrue(waitFor(() -> shown(a) == 24));
		scroll.scrollTo(0, 0);

		View refresh = a.findViewById(R.id.refreshWaterfall);
		// Starting at the top, this drags down from y 20 through 60 to 400 and lifts at 400, a 380
		// px pull. The refresh must replace the 24 pictures with a fresh first page of 15.
		touch(refresh, MotionEvent.ACTION_DOWN, 20);
		touch(refresh, MotionEvent.ACTION_MOVE, 60);
		touch(refresh, MotionEvent.ACTION_MOVE, 400);
		touch(refresh, MotionEvent.ACTION_UP, 400);
		assertTrue(waitFor(() -> shown(a) == 15));
		assertEquals(15, list.size());
		assertTrue(list.get(0).getFileName().endsWith("/pic/p24.png"));
	}

	@Test
	public void lastFeedIsCachedAndShownFirst() {
		final BeautifulActivity a = start();
		assertTrue(waitFor(() -> shown(a) == 15));
		UooDataBaseHelper db = new UooDataBaseHelper(a);
		// After the first load, the BESTSCENERY row with aId "mostBeutiful" holds the feed as
		// received.
		Cursor cur = db.getCursorByAId("BESTSCENERY", "mostBeutiful");
		assertTrue(cur.getString(cur.getColumnIndex("CONTENT")).contains("/pic/p24.png"));
		cur.close();

		// a visit with a cached feed shows it and asks for nothing
		BestInfoTable cached = new BestInfoTable();
		// A one-item feed is stored under the same aId. The next visit must show exactly that
		// picture. The unchecked wait for more than one gives any request time to land, and the
		// list size of 1 shows that none added anything.
		cached.setaId("mostBeutiful");
		cached.setContent("<suggestion_hot><res>1</res><item><img>/pic/p7.png</img><width>200</width>"
				+ "<height>300</height><ordertype>7</ordertype></item></suggestion_hot>");
		db.updateBestRecommendTable(cached, true);
		final BeautifulActivity b = start();
		assertTrue(waitFor(() -> shown(b) == 1));
		waitFor(() -> shown(b) > 1);
		assertEquals(1, list.size());
		assertTrue(list.get(0).getFileName().endsWith("/pic/p7.png"));
	}

	@Test
	public void tappingAPictureOpensThePagerThereAndSaveWritesIt() {
		final BeautifulActivity a = start();
		assertTrue(waitFor(() -> shown(a) == 15));
		// the second picture of the right column is the third of the feed
		ViewGroup right = (ViewGroup) ((ViewGroup) a.findViewById(R.id.waterfall_container)).getChildAt(1);
		right.getChildAt(1).performClick();
		// The pager opens on index 2 of the 15 pictures, the one tapped.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), next.getComponent().getClassName());

		ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) d.findViewById(R.id.pager);
		assertEquals(15, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());

		// The third picture of the feed is p22, after p24 and p23. Its file is deleted before and
		// after the save, so a file left from an earlier run cannot pass the length check.
		File saved = new File("/mnt/sdcard/landalio/image/waterfall/p22.png");
		saved.delete();
		try {
			d.findViewById(R.id.album_save).performClick();
			assertTrue(waitFor(() -> saved.length() > 0));
		} finally {
			saved.delete();
		}
	}

	@Test
	public void cachedContentLargerThanOneCursorWindowIsReadWhole() {
		UooDataBaseHelper db = new UooDataBaseHelper(RuntimeEnvironment.getApplication());
		StringBuilder xml = new StringBuilder();
		// Each append adds 35 characters, so the loop stops at 200,025 characters (5,715 copies).
		// Fifteen rows of this are written under different aIds.
		while (xml.length() < 200000) {
			xml.append("<item><img>/pic/p7.png</img></item>");
		}
		for (int i = 0; i < 15; i++) {
			BestInfoTable row = new BestInfoTable();
			row.setaId("page" + i);
			row.setContent(xml.toString());
			db.updateBestRecommendTable(row, true);
		}
		Cursor cur = db.queryAll("BESTSCENERY");
		int rows = 0;
		try {
			// The cursor is read before the first moveToNext, so queryAll gives it back already on
			// the first row. Every row's content must come back at its full length.
			do {
				assertEquals(xml.length(), cur.getString(cur.getColumnIndex("CONTENT")).length());
				rows++;
			} while (cur.moveToNext());
		} finally {
			cur.close();
		}
		assertEquals(15, rows);
	}

	@Test
	public void recyclingAViewLeavesTheDefaultImageOfTheOthers() {
		AsyncLoadImageView first = new AsyncLoadImageView(RuntimeEnvironment.getApplication());
		// An empty path gives the view its default image. Recycling the first view must not
		// recycle the bitmap that the second view shows.
		first.setImage("", 0, AsyncLoadImageView.ASY_NORMAL_IMAGE_TYPE);
		shadowOf(Looper.getMainLooper()).idle();
		first.recycle();
		AsyncLoadImageView other = new AsyncLoadImageView(RuntimeEnvironment.getApplication());
		other.setImage("", 0, AsyncLoadImageView.ASY_NORMAL_IMAGE_TYPE);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((BitmapDrawable) other.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void aSecondImageReplacesTheFirstOnAView() {
		Bitmap one = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Bitmap two = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Both bitmaps are put into the cache under their paths, so setImage finds them without a
		// download. The second setImage must leave the very object two on the view.
		ImageCacheManager.getInstance().addBitmapToCache("/pic/row1.png", one);
		ImageCacheManager.getInstance().addBitmapToCache("/pic/row2.png", two);
		AsyncLoadImageView row = new AsyncLoadImageView(RuntimeEnvironment.getApplication());
		row.setImage("/pic/row1.png", 0, AsyncLoadImageView.ASY_NORMAL_IMAGE_TYPE);
		shadowOf(Looper.getMainLooper()).idle();
		row.setImage("/pic/row2.png", 0, AsyncLoadImageView.ASY_NORMAL_IMAGE_TYPE);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(two, ((BitmapDrawable) row.getDrawable()).getBitmap());
	}

	private static String name(ViewGroup column, int i) {
		// Each column child's tag is a view whose own tag is the FlowTag, so the file name is read
		// through both tags.
		return ((FlowTag) ((View) column.getChildAt(i).getTag()).getTag()).getFileName();
	}

	@Test
	public void eachPictureGoesUnderTheShorterColumn() {
		final BeautifulActivity a = start();
		assertTrue(waitFor(() -> shown(a) == 15));
		// heights 260 (p24) and 240 (p23) start the columns; p22 goes right, under the shorter
		ViewGroup columns = (ViewGroup) a.findViewById(R.id.waterfall_container);
		// In each column, index 1 is the second picture: p22 sits under p23 on the right, and p21
		// under p24 on the left.
		assertTrue(name((ViewGroup) columns.getChildAt(1), 1).endsWith("/pic/p22.png"));
		assertTrue(name((ViewGroup) columns.getChildAt(0), 1).endsWith("/pic/p21.png"));
	}

	@Test
	public void loadMoreAsksOnceWhileWaiting() throws Exception {
		final BeautifulActivity a = start();
		assertTrue(waitFor(() -> shown(a) == 15));
		// The private waterfallProcess is read by reflection. Two onMore calls back to back must
		// fetch only one page, giving 24 and not 33. The unchecked wait lets a duplicate page
		// appear if one were requested, and the count of 24 shows that none did.
		Field f = BeautifulActivity.class.getDeclaredField("waterfallProcess");
		f.setAccessible(true);
		WaterfallProcess process = (WaterfallProcess) f.get(a);
		process.onMore();
		process.onMore();
		assertTrue(waitFor(() -> shown(a) == 24));
		waitFor(() -> shown(a) > 24);
		assertEquals(24, shown(a));
		assertEquals(24, list.size());
	}
}
