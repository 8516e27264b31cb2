/*
 * Tests the single-photo viewer and the album gallery against one backend that is shared by the
 * whole class. The viewers download photos into one directory and save them into another. The save
 * helper taps the save button, confirms the dialog and returns the toast; tests compare the
 * lengths of the saved and cached files to show the saved copy matches the download. album() opens
 * the album on the second of three photos and waits for its bitmap, giving the gallery tests a
 * loaded starting point.
 */
package com.landalio.voice_assistant.picture;

import static com.landalio.voice_assistant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalio.backend.BackendServer;
import com.landalio.voice_assistant.TestSupport;
import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.adapter.GalleryAdapter;
import com.landalio.voice_assistant.daily_application.TouchBlogPhotoActivity;
import com.landalio.voice_assistant.daily_application.UserAlbumActivity;
import com.landalio.voice_assistant.data.FlowTag;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.utils.EncryptDecrypt;
import com.landalio.voice_assistant.utils.FilePathConstant;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.views.GalleryImageView;
import com.landalio.voice_assistant.views.IGallery;
import com.landalio.voice_assistant.views.TouchView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The single-photo viewer (TouchBlogPhotoActivity) and the album (UserAlbumActivity): show, swipe, save. */
/*
 * The viewers download into Constant.PIC_PATH_STR and save from FilePathConstant.PIC_PATH_STR; both are
 * read once per class loader from Environment, whose directory Robolectric changes with each test. An own
 * sandbox (any extra instrumented package gives one) lets both be first read in the same test (setUp).
 */
@Config(instrumentedPackages = "com.landalio.voice_assistant.wmqtt")
@RunWith(RobolectricTestRunner.class)
public class PictureViewerTest {
	/**
	 * Each photo URL is this prefix plus an index and ".png", which also gives the file names
	 * checked after a save.
	 */
	private static final String URL = "http://203.0.113.10/travelservice/uploads/pic/p";
	/**
	 * Static, so one server serves every test; it is started before the class and stopped after
	 * it.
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

	@Before
	public void setUp() {
		// The cached and saved paths compared below lie under these two roots. This checks that
		// both were read from the same directory in this sandbox.
		assertEquals(Constant.STORAGE_PATH_STR, FilePathConstant.STORAGE_PATH_STR);
	}

	/** Taps save, then the dialog's confirm, and returns the toast the save gives. */
	private static String save(Activity a, int saveButton) {
		// Cleared first, so the wait sees only this save's toast and not one left by an earlier
		// save in the same test.
		ShadowToast.reset();
		a.findViewById(saveButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.scale_dialog_two_confirm_button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void photoIsShownAndSavedOnce() {
		// One URL is passed in paths and the source line in name.
		TouchBlogPhotoActivity a = Robolectric.buildActivity(TouchBlogPhotoActivity.class, new Intent()
				.putExtra("paths", URL + "5.png").putExtra("name", "来自官方微博")).setup().get();
		final ViewGroup layout = (ViewGroup) a.findViewById(R.id.photolayout);
		// A TouchView as the layout's last child shows that the download has finished and the
		// photo is displayed.
		assertTrue(waitFor(() -> layout.getChildCount() > 0 && layout.getChildAt(layout.getChildCount() - 1) instanceof TouchView));
		assertEquals("来自官方微博", ((TextView) a.findViewById(R.id.tv_photo_source)).getText().toString());

		// With storage removed, the save reports not_have_sdcard.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(a.getString(R.string.not_have_sdcard), save(a, R.id.touchPicture_saveButton));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The viewer names the saved file after the URL's last segment, "p5.png", while the cache
		// names it by EncryptDecrypt of the whole URL.
		File saved = new File(FilePathConstant.USERSAVE_IMAGE_PATH + "/p5.png");
		assertTrue(save(a, R.id.touchPicture_saveButton).startsWith(a.getString(R.string.save_success)));
		assertEquals(new File(Constant.PIC_PATH_STR + EncryptDecrypt.encrypt(URL + "5.png")).length(), saved.length());
		assertTrue(saved.length() > 0);
		// a second save never overwrites
		assertEquals(a.getString(R.string.picture_exist), save(a, R.id.touchPicture_saveButton));
	}

	@Test
	public void albumOpensAtThePositionSwipesAndSaves() {
		// Three photos, p1 to p3. Position 1 opens the second, so the title reads position plus
		// one over the count, "2/3".
		List<FlowTag> photos = new ArrayList<FlowTag>();
		for (int i = 1; i <= 3; i++) {
			FlowTag t = new FlowTag();
			t.setFileName(URL + i + ".png");
			photos.add(t);
		}
		((MyApp) RuntimeEnvironment.getApplication()).setFlowList(photos);
		UserAlbumActivity a = Robolectric.buildActivity(UserAlbumActivity.class,
				new Intent().putExtra("position", 1)).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.album_title_text);
		assertEquals("2/3", title.getText().toString());

		// The gallery is the first child of the photo_gallery container.
		final Gallery gallery = (Gallery) ((ViewGroup) a.findViewById(R.id.photo_gallery)).getChildAt(0);
		assertTrue(waitFor(() -> gallery.getSelectedView() != null));
		// moving to the next photo (a drag ends in the Gallery's fling, which needs a running clock)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			// Selecting index 2 must move the title to "3/3". The property is cleared in finally,
			// so other tests keep Robolectric's default selection.
			gallery.setSelection(2);
			assertTrue(waitFor(() -> "3/3".equals(title.getText().toString())));
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The save is checked against this cache file, so the test waits for the third photo's
		// download before saving.
		final File cached = new File(Constant.PIC_PATH_STR + EncryptDecrypt.encrypt(URL + "3.png"));
		assertTrue(waitFor(() -> cached.length() > 0));
		assertTrue(save(a, R.id.album_save).startsWith(a.getString(R.string.save_success)));
		// Unlike the single-photo viewer, the album saves under the encrypted name, the same name
		// as the cache file.
		assertEquals(cached.length(), new File(FilePathConstant.USERSAVE_IMAGE_PATH + EncryptDecrypt.encrypt(URL + "3.png")).length());
	}

	/**
	 * Builds a new list on each call, so no two tests share FlowTag objects.
	 */
	private static List<FlowTag> photos() {
		List<FlowTag> photos = new ArrayList<FlowTag>();
		for (int i = 1; i <= 3; i++) {
			FlowTag t = new FlowTag();
			t.setFileName(URL + i + ".png");
			photos.add(t);
		}
		return photos;
	}

	/** The album opened on the second photo, once that photo is loaded into the gallery. */
	private static IGallery album() {
		((MyApp) RuntimeEnvironment.getApplication()).setFlowList(photos());
		UserAlbumActivity a = Robolectric.buildActivity(UserAlbumActivity.class,
				new Intent().putExtra("position", 1)).setup().get();
		final IGallery gallery = (IGallery) ((ViewGroup) a.findViewById(R.id.photo_gallery)).getChildAt(0);
		// The adapter's private bitmapSparseArray is read by reflection, and an entry at index 1
		// shows that the second photo has loaded. The 500 ms of main-looper time then lets posted
		// layout and selection work run.
		final SparseArray<?> loaded = ReflectionHelpers.getField(gallery.getGalleryAdapter(), "bitmapSparseArray");
		assertTrue(waitFor(() -> loaded.get(1) != null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return gallery;
	}

	@Test
	public void adapterGivenItsListShowsThePlaceholder() {
		// The adapter is built directly with 320 by 470 and the photo list. Position 0, asked for
		// before any download, must still get a drawable.
		GalleryAdapter adapter = new GalleryAdapter(RuntimeEnvironment.getApplication(), 320, 470, photos());
		View view = adapter.getView(0, null, new Gallery(RuntimeEnvironment.getApplication()));
		assertNotNull(((ImageView) view).getDrawable());
	}

	@Test
	public void aPhotoShownAgainAfterRecycleImageHasNoRecycledBitmap() {
		IGallery gallery = album();
		// After recycleImage, asking again for the same position must not give back a recycled
		// bitmap. Either a drawable that holds no bitmap or a live bitmap passes.
		gallery.getGalleryAdapter().recycleImage();
		Drawable shown = ((ImageView) gallery.getGalleryAdapter().getView(1, null, gallery)).getDrawable();
		assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().isRecycled());
	}

	@Test
	public void touchingAGalleryWithNoPhotoIsIgnored() {
		IGallery gallery = album();
		// Emptying the data leaves no selected view. The down and up events that follow must go
		// through without an exception.
		gallery.setAdapterData(new ArrayList<FlowTag>());
		assertNull(gallery.getSelectedView());
		// the touch finds no photo to zoom and goes on to the Gallery
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void releasingAWideButShortPhotoCentresItUpAndDown() {
		IGallery gallery = album();
		UserAlbumActivity a = (UserAlbumActivity) gallery.getContext();
		// The scale makes the image 1.1 times the screen width; for example, a 480-wide screen and
		// a 400-wide image give a scale of 1.32 and a width of 528. After a 20 px drag down and a
		// release, the y translation must settle within 1 px of (h − height) / 2; for example, h
		// 800 and height 600 give 100. The 500 ms idle lets the settling run.
		int w = a.getWindowManager().getDefaultDisplay().getWidth();
		int h = a.getWindowManager().getDefaultDisplay().getHeight();
		GalleryImageView photo = (GalleryImageView) gallery.getSelectedView();
		// zoomed a little wider than the screen, still shorter than it, and dragged 20 px down
		float scale = 1.1f * w / photo.getImageWidth();
		photo.zoomTo(scale, w / 2, h / 2);
		float height = photo.getImageHeight() * scale;
		assertTrue(height < h);
		photo.postTranslate(0, 20);
		gallery.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w / 2, h / 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		assertEquals((h - height) / 2, values[Matrix.MTRANS_Y], 1f);
	}

	@Test
	public void albumKeepsItsPhotosWhenTurned() {
		((MyApp) RuntimeEnvironment.getApplication()).setFlowList(photos());
		// recreate() destroys and rebuilds the activity. A title still reading "2/3" shows that
		// both the position and the list survive.
		UserAlbumActivity a = Robolectric.buildActivity(UserAlbumActivity.class,
				new Intent().putExtra("position", 1)).setup().recreate().get();
		assertEquals("2/3", ((TextView) a.findViewById(R.id.album_title_text)).getText().toString());
	}
}
