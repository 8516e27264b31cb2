/*
 * Pages through the FlowTag list held by MyApp, starting at the intent's "position". An IGallery
 * fills the photo_gallery frame. Each selection updates the "n/total" title, the current file name
 * and photo, and starts a watcher thread that posts MSG_STOPROLL once the selection stops
 * changing; the handler then passes currentIndex to the gallery adapter's cleanUnUseBitmap.
 * Tapping an item shows or hides the title and bottom bars. Save asks for confirmation and, on
 * MSG_OK, copies the local file for the current name into the user save directory.
 */
package com.landalio.voice_assistant.daily_application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.adapter.PictureAdapter;
import com.landalio.voice_assistant.data.FlowTag;
import com.landalio.voice_assistant.utils.BitmapUtil;
import com.landalio.voice_assistant.utils.EncryptDecrypt;
import com.landalio.voice_assistant.utils.FilePathConstant;
import com.landalio.voice_assistant.utils.FileUpdateUtils;
import com.landalio.voice_assistant.utils.MyApp;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.SelectorUnit;
import com.landalio.voice_assistant.utils.SelectorUtil;
import com.landalio.voice_assistant.utils.StringUtil;
import com.landalio.voice_assistant.views.IGallery;

import java.io.File;
import java.util.List;

/**
 * 相册
 */
public class UserAlbumActivity extends Activity implements View.OnClickListener {

	public String userImagePath;
	private TextView photo_describe;
	private IGallery gallery;
	private FrameLayout photo_gallery;
	private ScrollView home_album_bottombar;
	private PopupWindow popupWindow;
	private ImageButton backButton, album_save;// 返回
	private ImageView album_set;
	/**
	 * Stays 0 when MyApp holds no list.
	 */
	private int user_number;
	/**
	 * Written on the UI thread by onItemSelected and polled by every watcher thread started from
	 * GalleryWhetherStop.
	 */
	private int currentIndex;
	private int screenHeight;
	private int screenWith;
	private TextView album_title_text;
	private RelativeLayout home_album_title;
	private PictureAdapter picAdapter;
	private List<FlowTag> list = null;
	private FlowTag mPhoto = null;
	Bitmap photo = null;
	/**
	 * File name of the selected FlowTag; the save handler builds both its paths from it.
	 */
	String photoName = null;
	/**
	 * True while the title and bottom bars are hidden by a tap.
	 */
	private boolean flag = false;
	private ProgressDialog mWaittingDialog = null;
	private ViewGroup popView = null;

	MyApp app = null;
	int photoNum = 0;
	String activityName;// Activity名称

	private Button b_pop_cancel, b_pop_sethead;

	private Bitmap savePngIcon = null;
	public final int MSG_OK = 1;
	public final int MSG_CANCEL = 2;
	/**停止轮训**/
	public final int MSG_STOPROLL = 3;

	public RelativeLayout getHome_album_title() {
		return home_album_title;
	}

	public void setHome_album_title(RelativeLayout homeAlbumTitle) {
		home_album_title = homeAlbumTitle;
	}

	public ScrollView getHome_album_bottombar() {
		return home_album_bottombar;
	}

	public void setHome_album_bottombar(ScrollView homeAlbumBottombar) {
		home_album_bottombar = homeAlbumBottombar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_album);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(app != null && isFinishing()){
			// Releases the shared photo list held by the application so it does not outlive this
			// album. A rotation keeps it for the album created again.
			app.setFlowList(null);
		}
		// gallery is only created in setPhotoTask, so it can still be null if creation never got
		// that far.
		if(gallery != null){
			gallery.getGalleryAdapter().recycleImage();
		}
		System.gc();
	}

	/**
	 * 据按键来做出相应的处理
	 * 
	 * @param keyCode
	 *            键盘上的键
	 * @param event
	 *            相应的事件
	 * @return 返回真表示返回键被屏蔽掉
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the popup is showing, back only dismisses it and returns without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& popupWindow != null
		) {// 点击返回按钮
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void init() {
		app = (MyApp) getApplication();
		// setPhotoTask reads this list without a null check, so a list and an in-range "position"
		// are needed before it runs.
		list = app.getFlowList();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without the extra, photoNum stays 0 and the album opens at the first photo.
			photoNum = extras.getInt("position");
		}
		if(list !=null){
			user_number = list.size();
		}
		photo_describe = (TextView) findViewById(R.id.photo_desribe);

		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
				new SelectorUnit(R.drawable.picture_back,
						R.drawable.picture_back_on,
						R.drawable.picture_back_on)));
		backButton.setOnClickListener(this);

		setPhotoTask();
	}

	/**
	 * 创建当前相册布局
	 */
	private void setPhotoTask() {

		photo_gallery = (FrameLayout) findViewById(R.id.photo_gallery);
		album_title_text = (TextView) findViewById(R.id.album_title_text);
		home_album_title = (RelativeLayout) findViewById(R.id.home_album_title);
		home_album_bottombar = (ScrollView) findViewById(R.id.home_album_bottombar);
		// The title is 1-based: index 0 in a list of 5 shows "1/5".
		int photo_num = photoNum + 1;
		album_title_text.setText(photo_num + "/" + list.size());
		album_save = (ImageButton) findViewById(R.id.album_save);
		// Throws IndexOutOfBoundsException when photoNum is not below the list size.
		mPhoto = list.get(photoNum);
		photoName = mPhoto.getFileName();
		album_save.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
				new SelectorUnit(R.drawable.picture_save,
						R.drawable.picture_save_on,
						R.drawable.picture_save_on)));
		album_save.setOnClickListener(onClickSave);

		screenWith = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		gallery = new IGallery(this, screenWith, screenHeight);
		gallery.setAdapterData(list);
		gallery.setSelection(photoNum);
		photo_gallery.addView(gallery);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				currentIndex = position;// 当前正在显示画面的position
				// Every selection starts its own watcher thread. During a fast fling several may
				// run, and each posts MSG_STOPROLL after it sees no change.
				GalleryWhetherStop();// 滚动停止检测
				album_title_text.setText((position + 1) + "/" + list.size());
				mPhoto = list.get(position);
				photoName = mPhoto.getFileName();
				// photo is rebuilt from the shown view's drawable, which assumes every gallery
				// item view is an ImageView. A selection restored after a rotation, before the
				// gallery has laid out its views, comes with no view.
				if (view != null) {
					photo = BitmapUtil
							.drawableToBitmap(((ImageView) view).getDrawable());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap flips both bars together, and flag tracks which state they are in.
				if (!flag) {
					home_album_bottombar.setVisibility(View.GONE);
					home_album_title.setVisibility(View.GONE);
					flag = true;
				} else {
					home_album_bottombar.setVisibility(View.VISIBLE);
					home_album_title.setVisibility(View.VISIBLE);
					flag = false;
				}
			}
		});

	}

	/**
	 * Each thread reads currentIndex, sleeps 200 ms and compares the two values, repeating until
	 * nothing changed. Example: it starts at index 3, the user moves to 4 at 150 ms, so at 200 ms
	 * 3 differs from 4; it samples 4, and at 400 ms it is still 4, so MSG_STOPROLL is posted. If
	 * interrupted, it posts nothing.
	 */
	private void GalleryWhetherStop() {
		final Runnable runnable = new Runnable() {
			public void run() {
				try {
					int tempCurrentIndex;
					boolean isRun = true;
					do {
						tempCurrentIndex = currentIndex;
						Thread.sleep(200);
						if (tempCurrentIndex == currentIndex) {
							isRun = false;
						}
					} while (isRun);
					// handler was created with the activity on the main thread, so MSG_STOPROLL is
					// handled on the UI thread, not on this worker.
					handler.sendEmptyMessage(MSG_STOPROLL);
					System.out.println("stop");
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	// 处理函数
	private Handler handler = new Handler() {
		// 消息处理控制
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OK:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						String imgSave = photoName;
						String photoFile = EncryptDecrypt.encrypt(imgSave);
						StringBuffer sBuffer = new StringBuffer(FilePathConstant.PIC_PATH_STR);
						StringBuffer tosBuffer = new StringBuffer(
								FilePathConstant.USERSAVE_IMAGE_PATH);
						// Unlike TouchBlogPhotoActivity, the destination name is encrypted too.
						// For "a.jpg" the source is PIC_PATH_STR plus encrypt("a_r.jpg") and the
						// destination is USERSAVE_IMAGE_PATH plus encrypt("a.jpg").
						tosBuffer.append(EncryptDecrypt.encrypt(imgSave));
						File toFlie = new File(tosBuffer.toString());
						sBuffer.append(EncryptDecrypt.encrypt(StringUtil.replace(imgSave, ".jpg","_r.jpg")));
						File bitmapFile = new File(sBuffer.toString());
						// An existing destination is left in place, and the user gets a
						// picture_exist toast instead.
						if (!toFlie.exists()) {
							boolean isOk = FileUpdateUtils.copyfile(bitmapFile,
									toFlie, true);
							if (isOk) {
								Toast.makeText(
										UserAlbumActivity.this,
										getResources().getString(
												R.string.save_success)
												+ getResources().getString(
														R.string.save_path)
												+ FilePathConstant.USERSAVE_IMAGE_PATH
												+ EncryptDecrypt
														.encrypt(photoName),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(UserAlbumActivity.this,
										R.string.save_fail, Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(
									UserAlbumActivity.this,
									getResources().getString(
											R.string.picture_exist),
									Toast.LENGTH_LONG).show();
						}
						
					} catch (Exception e) {
						// Any exception while building the paths or copying ends in the same
						// save_fail toast as a failed copy.
						Toast.makeText(UserAlbumActivity.this,
								R.string.save_fail, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
							UserAlbumActivity.this,
							getResources().getString(R.string.not_have_sdcard),
							Toast.LENGTH_LONG).show();
				}
				break;
			case MSG_CANCEL:
				break;
			case MSG_STOPROLL://停止滚动
				// Reads currentIndex when the message is handled, so it uses the latest selection
				// even if an older watcher posted the message.
				gallery.getGalleryAdapter().cleanUnUseBitmap(currentIndex);
				break;
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * Attached to album_save in setPhotoTask; it only opens the confirm dialog, and the copy
	 * happens when the handler gets MSG_OK.
	 */
	public View.OnClickListener onClickSave = new View.OnClickListener() {
		AlertDialog ad;

		@Override
		public void onClick(View v) {
			ScaleDialog saveDialog = new ScaleDialog(
					UserAlbumActivity.this, handler, MSG_OK, MSG_CANCEL, -1,
					getString(R.string.warning_title),
					getString(R.string.ask_savePic), R.string.confirm_name,
					R.string.cancel_name, 0);
			saveDialog.show();
		}
	};

}
