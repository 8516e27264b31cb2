/*
 * Drives the official blog timeline screen against the backend: the first page of posts, paging
 * when scrolled to the end, the no-more footer, post pictures and the offline copy. A fresh
 * backend is started for every test because the offline test stops it part-way through. open
 * builds the screen and waits for the first page, and rows are then rebuilt from the adapter so
 * their texts can be read. Paging is triggered by laying the list out at its end and calling
 * onScrollStateChanged directly.
 */
package com.landalio.voice_assistant.left_menu;

import static com.landalio.voice_assistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.keywords_analyse.KeyWordsAnalyseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfficalBlogActivityTest {

	private BackendServer server;
	/**
	 * The property as it was before the backend start changed it; it is put back after each test.
	 */
	private String backendProperty;

	// a free port, pointed to by landalio.backend, so test runs side by side do not collide
	@Before
	public void startBackend() {
		backendProperty = System.getProperty("landalio.backend");
		server = TestSupport.startBackend();
	}

	@After
	public void stopBackend() {
		// The offline test stops the server itself and sets the field to null, so the server is
		// not stopped twice.
		if (server != null) {
			server.stop();
		}
		System.setProperty("landalio.backend", backendProperty);
	}

	private static ListView open() {
		OfficalBlogActivity activity = Robolectric.buildActivity(OfficalBlogActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.sina_timeLine_listView);
		// More than one row means at least one post has arrived beyond the footer.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
		return list;
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a new row, so no row is reused between reads.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pageOneThenPageTwoThenNoMore() {
		ListView list = open();
		OfficalBlogActivity activity = (OfficalBlogActivity) list.getContext();
		assertEquals(10 + 1, list.getAdapter().getCount()); // ten posts and the footer
		View first = row(list, 0);
		assertEquals("语音助手官方", text(first, R.id.listitem_sina_timeline_mainTitle_textView));
		assertTrue(text(first, R.id.listitem_sina_timeline_time_textView).startsWith("2013-03-1"));
		assertEquals("欢迎使用语音助手，说出你想做的事。", text(first, R.id.listitem_sina_timeline_content_textView));
		assertEquals("3", text(first, R.id.listitem_sina_timeline_forwarding_textView));
		assertEquals("6", text(first, R.id.listitem_sina_timeline_comment_textView));
		// a repost shows the reposted text, its own text below
		View repost = row(list, 1);
		assertEquals("转发：语音助手上线啦", text(repost, R.id.listitem_sina_timeline_content_textView));
		assertEquals("今天试试对我说：附近的餐厅。", text(repost, R.id.listitem_sina_timeline_content_turned_textView));

		// scrolling to the end asks for page 2 (three posts)
		list.setSelection(list.getCount() - 1);
		// Gives the list a size and row positions, so its visible rows are known when the scroll
		// handler runs.
		list.layout(0, 0, 480, 20000);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 adds three posts after the first ten, still followed by the footer.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 13 + 1));
		assertEquals("有问题可以在帮助里找到答案。", text(row(list, 10), R.id.listitem_sina_timeline_content_textView));
		assertEquals("节日快乐！", text(row(list, 12), R.id.listitem_sina_timeline_content_textView));

		// a third page is empty: the footer says there is no more
		list.layout(0, 0, 480, 20000);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TextView foot = (TextView) activity.findViewById(R.id.footText);
		assertTrue(waitFor(() -> activity.getString(R.string.noMoreContents).equals(foot.getText().toString())));
		// The empty page adds no rows.
		assertEquals(13 + 1, list.getAdapter().getCount());

		// BACK returns to the main screen
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// BACK from this screen starts the main screen.
		assertEquals(KeyWordsAnalyseActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scrollingToTheEndAgainWhilePageTwoLoadsAsksForItOnce() throws Exception {
		ListView list = open();
		OfficalBlogActivity activity = (OfficalBlogActivity) list.getContext();
		list.setSelection(list.getCount() - 1);
		list.layout(0, 0, 480, 20000);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second end-of-list event arrives before the page 2 reply does.
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> list.getAdapter().getCount() >= 13 + 1));
		// Waits for a second reply in case one was asked for, and idle runs its posted work, so a
		// duplicate page would show in the count.
		Thread.sleep(1000); // time for a second answer, were one asked for
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13 + 1, list.getAdapter().getCount());
	}

	@Test
	public void postPictureShowsOnlyWhenThePostHasOne() {
		ListView list = open();
		// The first post has no picture, so its image view is gone.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.listitem_sina_timeline_image_imageView).getVisibility());
		ImageView picture = (ImageView) row(list, 1).findViewById(R.id.listitem_sina_timeline_image_imageView);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// the loaded picture fades in over the placeholder
		assertTrue(waitFor(() -> picture.getDrawable() instanceof TransitionDrawable));
		// Layer 1 of the transition holds the loaded bitmap.
		assertTrue(((BitmapDrawable) ((TransitionDrawable) picture.getDrawable()).getDrawable(1)).getBitmap() != null);
	}

	@Test
	public void offlineShowsTheCachedTimeline() {
		open(); // online: page 1 is shown and kept as the offline copy
		// Set to null so that stopBackend does not stop it again.
		server.stop();
		server = null;
		ListView list = open();
		// With no server, the screen shows the ten cached posts and the footer.
		assertEquals(10 + 1, list.getAdapter().getCount());
		assertEquals("欢迎使用语音助手，说出你想做的事。",
				text(row(list, 0), R.id.listitem_sina_timeline_content_textView));
	}
}
