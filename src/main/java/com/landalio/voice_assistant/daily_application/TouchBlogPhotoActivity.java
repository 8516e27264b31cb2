/*
 * Shows one photo full screen, with its caption taken from the "name" extra and its location from
 * the "paths" extra. The activity passes itself to AsyncImageLoader as the image callback. A
 * bitmap that is already cached is shown at once through imageLoaded. imageLoaded stops the
 * progress popup, narrows a bitmap wider than the screen and centres it in a TouchView inside the
 * photo layout. The save button opens a confirm dialog that posts MSG_OK or MSG_CANCEL to the
 * handler, and MSG_OK copies a local file derived from the path into the user save directory.
 */
package com.landalio.voice_assistant.daily_application;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.utils.AsyncImageLoader;
import com.landalio.voice_assistant.utils.BitmapUtil;
import com.landalio.voice_assistant.utils.EncryptDecrypt;
import com.landalio.voice_assistant.utils.FilePathConstant;
import com.landalio.voice_assistant.utils.FileUpdateUtils;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.SelectorUnit;
import com.landalio.voice_assistant.utils.SelectorUtil;
import com.landalio.voice_assistant.utils.StringUtil;
import com.landalio.voice_assistant.views.TouchView;

import java.io.File;

public class TouchBlogPhotoActivity extends MyActivity implements View.OnTouchListener,
		AsyncImageLoader.ImageCallback {

	private static String TAG = "TouchBlogPhotoActivity";
	private TouchView view_photo;
	private RelativeLayout rl_title = null;
	private ImageButton bt_save = null;
	private ImageButton bt_back = null;
	private AsyncImageLoader asyncImageLoader = null;
	private RelativeLayout photoLayout = null;
	AlertDialog create;
	private boolean isShowBar = true;
	String photo_big = null;
	/** 显示图片来源 **/
	private TextView tv_photo_source;

	/**
	 * The confirm dialog is given these codes for its two buttons, and the handler switches on
	 * them.
	 */
	private final int MSG_OK = 1;
	private final int MSG_CANCEL = 2;// 取消消息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touch_blogphoto);
		initLayout();
		// The progress popup is only started when a network is available; without one,
		// initLayout's uncached branch stops it instead.
		if (MyActivity.hasInternet(this)) {
			PopWindowUtiles.startPro(this, R.id.touchPictureLayout);
		}
	}

	/**
	 * Returns false as soon as any step throws, for example a missing "paths" extra or getExtras
	 * returning null, and returns true otherwise.
	 */
	private boolean initLayout() {
		try {
			Bundle bundle = getIntent().getExtras();
			String photo_source = bundle.getString("name");
			photo_big = bundle.getString("paths");

			// 保存当前图片
			bt_save = (ImageButton) findViewById(R.id.touchPicture_saveButton);
			bt_save.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(
					this, new SelectorUnit(R.drawable.picture_save,
							R.drawable.picture_save_on,
							R.drawable.picture_save_on)));
			bt_save.setOnClickListener(this);
			// 返回上一页
			bt_back = (ImageButton) findViewById(R.id.touchPicture_backButton);
			bt_back.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(this,
					new SelectorUnit(R.drawable.picture_back,
							R.drawable.picture_back_on,
							R.drawable.picture_back_on)));
			bt_back.setOnClickListener(this);

			rl_title = (RelativeLayout) findViewById(R.id.rl_title);
			photoLayout = (RelativeLayout) findViewById(R.id.photolayout);
			tv_photo_source = (TextView) findViewById(R.id.tv_photo_source);
			// Putting the literal first keeps a null caption from throwing here: "" hides the
			// label, while any other value, null included, goes to setText.
			if ("".equals(photo_source)) {
				tv_photo_source.setVisibility(View.GONE);
			} else {
				tv_photo_source.setText(photo_source);
			}
			asyncImageLoader = new AsyncImageLoader();
			// A non-null result is a bitmap the loader already holds, and it is drawn straight
			// away through the same callback used for later loads.
			Bitmap cachedBitmap = asyncImageLoader.loadImage(photo_big, this);
			if (cachedBitmap != null) {
				imageLoaded(cachedBitmap, photo_big);
			} else {//图片未缓存且没有网络时，停止加载动画
				if (!MyActivity.hasInternet(this)) {
					PopWindowUtiles.stopPro(100L);//停止加载
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer index bits, so a second finger's pointer-up still matches
		// ACTION_POINTER_UP. Returning false leaves the event unconsumed, so the TouchView's own
		// touch handling still runs.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // 第一个手指按下时触发
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		}
		return false;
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

		// A repeat count of 0 limits this to the first press; auto-repeats of a held back key go
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an image that never loaded. photo may be the scaled copy made in
		// imageLoaded rather than the loader's bitmap.
		if(photo!=null && !photo.isRecycled()){
			photo.recycle();
			photo = null;
			System.gc();
		}
		
	}

	/** 当前显示的图片 **/
	private Bitmap photo;

	/**
	 * 加载图片（回调函数）
	 */
	@Override
	public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
		if (imageBitmap != null) {
			PopWindowUtiles.stopPro(100L);

			// The default display's size in pixels drives both the scaling and the centring below.
			int screenWith = getWindowManager().getDefaultDisplay().getWidth();
			int screenHeight = getWindowManager().getDefaultDisplay()
					.getHeight();
			view_photo = new TouchView(this, screenWith, screenHeight);
			view_photo.setOnTouchListener(this);

			photo = imageBitmap;
			// Only images wider than the screen are replaced, by BitmapUtil.zoomImgWith's result
			// for the screen width; narrower ones are shown as delivered.
			if (photo.getWidth() > screenWith) {
				photo = BitmapUtil.zoomImgWith(photo, screenWith);

			}
			view_photo.setImageBitmap(photo);

			int imgW = photo.getWidth();
			int imgH = photo.getHeight();
			// Clamps the width again in case the scaled bitmap is still wider than the screen.
			if (imgW > screenWith) {
				imgW = screenWith;
			}
			view_photo.setCurrentWithAndHeight(imgW, imgH);
			// Stretch-to-fit is used only when the image reaches the full screen width or height.
			if (imgW == screenWith || imgH == screenHeight) {
				view_photo.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// Centres the view with absolute offsets. On a 720x1280 screen, a 720x480 image lands
			// at x (720-720)/2 = 0 and y (1280-480)/2 = 400; an image taller than the screen gets
			// a negative y.
			view_photo.setLayoutParams(new AbsoluteLayout.LayoutParams(imgW,
					imgH, (screenWith - imgW) / 2,
					(screenHeight - imgH) / 2));
			photoLayout.addView(view_photo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.touchPicture_backButton:// 返回上一层
			finish();
			break;
		case R.id.touchPicture_saveButton:// 保存图片
			// The dialog reports its result through handler with MSG_OK or MSG_CANCEL.
			ScaleDialog saveDialog = new ScaleDialog(this, handler,
					MSG_OK, MSG_CANCEL, -1, getString(R.string.warning_title),
					getString(R.string.ask_savePic), R.string.confirm_name,
					R.string.cancel_name, 0);
			saveDialog.show();
			break;
		}
	}

	/** 处理函数 **/
	private Handler handler = new Handler() {
		/** 消息处理控制 **/
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OK:
				// Saving only runs when external storage is mounted; otherwise a not_have_sdcard
				// toast is shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						String fileUrl = photo_big;
						/** 分离图片的名称 **/
						String photoName = photo_big
								.substring(photo_big.lastIndexOf("/"));
						// The source is PIC_PATH_STR plus the encrypted path with ".jpg" changed
						// to "_r.jpg"; for ".../b.jpg" the name encrypted is ".../b_r.jpg".
						StringBuffer sBuffer = new StringBuffer(FilePathConstant.PIC_PATH_STR);
						StringBuffer tosBuffer = new StringBuffer(
								FilePathConstant.USERSAVE_IMAGE_PATH);
						tosBuffer.append(photoName);
						File toFlie = new File(tosBuffer.toString());
						/**此处需要加解密**/
						sBuffer.append(EncryptDecrypt.encrypt(StringUtil.replace(fileUrl, ".jpg", "_r.jpg")));
						File bitmapFile = new File(sBuffer.toString());
						// An existing destination is never overwritten; the user gets a
						// picture_exist toast instead.
						if (!toFlie.exists()) {
							boolean isOk = FileUpdateUtils.copyfile(
									bitmapFile, toFlie, true);
							if (isOk) {
								// The success message joins save_success, save_path, the save
								// directory and the photo name into one toast.
								Toast.makeText(
										TouchBlogPhotoActivity.this,
										getResources().getString(
												R.string.save_success)
												+ getResources().getString(
														R.string.save_path)
												+ FilePathConstant.USERSAVE_IMAGE_PATH
												+ (photoName), Toast.LENGTH_LONG)
										.show();
							} else {
								Toast
										.makeText(TouchBlogPhotoActivity.this,
												R.string.save_fail,
												Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
									TouchBlogPhotoActivity.this,
									getResources().getString(
											R.string.picture_exist),
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
					}
				} else {
					Toast.makeText(
							TouchBlogPhotoActivity.this,
							getResources().getString(R.string.not_have_sdcard),
							Toast.LENGTH_LONG).show();
				}
				break;
			case MSG_CANCEL:
				break;
			}
		}
	};

}
