/*
 * Shows a full-screen, swipeable pager of images, taken either from one URL in the launching
 * intent (wallpaper mode) or from ContentActivity.totalflowTagList (waterfall mode), chosen by the
 * IMAGE_DATA_TYPE extra. Each page is an ImageDetailFragment built from a URL and loaded through
 * one ImageFetcher that the activity exposes, flushes on pause and closes on destroy. The save and
 * share buttons post messages to mHandler, which runs a chain: download the current image, ask for
 * confirmation, then open the file or set it as wallpaper. The pager's current item is the index
 * used to pick the URL everywhere, so the list source chosen in onCreate has to stay the same
 * while the activity lives.
 */
package com.landalio.voice_assistant.picture.ui;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.FlowTag;
import com.landalio.voice_assistant.picture.util.ImageCache;
import com.landalio.voice_assistant.picture.util.ImageFetcher;
import com.landalio.voice_assistant.share.ShareToActivity;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.utils.PopWindowUtiles;
import com.landalio.voice_assistant.utils.ScaleDialog;
import com.landalio.voice_assistant.utils.SelectorUnit;
import com.landalio.voice_assistant.utils.SelectorUtil;
import com.landalio.voice_assistant.utils.StringUtil;
import com.landalio.voice_assistant.waterfall_flow.ContentActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Also acts as the pager's click listener, which shows or hides the title bar.
 */
public class ImageDetailActivity extends FragmentActivity implements
		View.OnClickListener {

	private static final String IMAGE_CACHE_DIR = "images";
	public static final String EXTRA_IMAGE = "extra_image";

	/**
	 * Intent extra keys: the list mode, and the single image URL used in wallpaper mode.
	 */
	public static final String IMAGE_DATA_TYPE = "image_type";
	public static final String IMAGE_DATA_URL = "image_url";

	/**
	 * Values for IMAGE_DATA_TYPE; only the wallpaper value is ever compared, so 0 or any other
	 * value takes the waterfall branch.
	 */
	public static final int IMAGE_LIST_DATA_WATERFALL_TYPE = 1;
	public static final int IMAGE_LIST_DATA_WALLPAPER_TYPE = 2;

	private int mImageListDataType = 0;

	private ImagePagerAdapter mAdapter;
	private ImageFetcher mImageFetcher;

	private ViewPager mPager;
	/**
	 * Holds exactly one URL in wallpaper mode and stays empty in waterfall mode.
	 */
	private List<String >mUrlList = new ArrayList<String >();

	/**
	 * Handler message codes; the share codes 16 to 18 come from the share dialog instead.
	 */
	public static final int MSG_DOWNLOAD_START = 101;
	public static final int MSG_DOWNLOAD_SUCCESS = 102;
	public static final int MSG_OPEN_IMAGE = 103;
	public static final int MSG_OPEN_IMAGE_NO = 104;
	public static final int MSG_SET_WALLPAPER = 105;
	public static final int MSG_CLOS_WAIT_DALOG = 106;

	/**
	 * Set only when a download succeeds; the open and wallpaper messages read it, and they are
	 * sent by the dialog shown after that success.
	 */
	private String mNewFileName = null;
	private RelativeLayout home_album_title;
	private ImageButton backButton;
	private ImageButton album_save;
	private ImageButton album_share;
	private String shareDefault;
	private ScaleDialog shareDialog;

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity;
	 * download callbacks post here rather than touching the UI directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case MSG_DOWNLOAD_START: {
					// The progress popup stays up until MSG_CLOS_WAIT_DALOG or
					// MSG_DOWNLOAD_SUCCESS calls stopPro(0).
					PopWindowUtiles.startPro(ImageDetailActivity.this, R.id.imageDetail);

					int tCurrentIndex = mPager.getCurrentItem();

					// Each mode saves into its own subfolder under this base directory.
					String strImgPath = "/mnt/sdcard/landalio/image/";
					String tUrl;

					if(mImageListDataType == IMAGE_LIST_DATA_WALLPAPER_TYPE) {
						tUrl = mUrlList.get(tCurrentIndex);
						strImgPath += "wallpaper/";
					}
					else {
						FlowTag tFlowTag = ContentActivity.totalflowTagList.get(tCurrentIndex);
						tUrl = tFlowTag.getFileName();
						strImgPath += "waterfall/";
					}

					File imgFileDirs = new File(strImgPath);
					if(!imgFileDirs.exists()) {
						imgFileDirs.mkdirs();
					}

					// The local name is derived from the URL by StringUtil, with "?" as the
					// separator argument.
					String tFileName = StringUtil.getUrlToFileName(tUrl, "?");
					strImgPath += tFileName;

					File fImg = new File(strImgPath);
					// Any earlier file with the same name is removed before the download writes to
					// this path.
					if(fImg.exists()) {
						fImg.delete();
					}

					FinalHttp fh = new FinalHttp();
					// The stored URL goes through Constant.serverUrl to form the request address.
					fh.download(Constant.serverUrl(tUrl),strImgPath,new AjaxCallBack<File>() {

						@Override
						public void onLoading(long count, long current) {
							System.out.println("coun==="+count);
							System.out.println("current==="+current);
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {

							// On failure the popup is closed through the handler, then a failure
							// toast is shown.
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_CLOS_WAIT_DALOG;
							mHandler.sendMessage(msg);

							String tMsg = getString(R.string.save_fail);

							Toast.makeText(ImageDetailActivity.this, tMsg, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(File file) {

							System.out.println("filename=="+file.getAbsoluteFile().toString());

							// The absolute path travels as a string in msg.obj for the success
							// case below.
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_DOWNLOAD_SUCCESS;
							msg.obj = file.getAbsoluteFile().toString();
							mHandler.sendMessage(msg);
						}
					});
				}
				break;

				case MSG_CLOS_WAIT_DALOG: {
					PopWindowUtiles.stopPro(0);
				}
				break;

				case MSG_DOWNLOAD_SUCCESS: {
					PopWindowUtiles.stopPro(0);

					mNewFileName = msg.obj.toString();

					// The dialog's confirm button sends MSG_OPEN_IMAGE in waterfall mode and
					// MSG_SET_WALLPAPER in wallpaper mode; cancel sends MSG_OPEN_IMAGE_NO, which
					// has no case here, so it does nothing.
					int tOkType = MSG_OPEN_IMAGE;

					String tMsg = getString(R.string.save_success);

					if(mImageListDataType == IMAGE_LIST_DATA_WALLPAPER_TYPE) {
						tMsg = getString(R.string.save_success_wallpaper);
						tOkType = MSG_SET_WALLPAPER;
					}

					new ScaleDialog(ImageDetailActivity.this, mHandler, tOkType, MSG_OPEN_IMAGE_NO, -1, getString(R.string.warning_title), tMsg,
							R.string.confirm_name, R.string.cancel_name, 0).show();
				}
				break;

				case MSG_OPEN_IMAGE: {
					File file=new File(mNewFileName);
					Intent it=new Intent(Intent.ACTION_VIEW);
					Uri mUri = Uri.parse("file://" + file.getPath());
					it.setDataAndType(mUri, "image/*");
					startActivity(it);
				}
				break;

				case MSG_SET_WALLPAPER: {
					// The saved file is decoded into a bitmap, which is then applied as the
					// wallpaper.
					Bitmap wall = getWallPaper(mNewFileName);
					setWallPaper(wall);
				}
				break;
				// These ids match the three ids given to the share dialog in popUpShareWindow, and
				// they are passed on as the share type.
				case 16:
				case 17:
				case 18:
					gotoShare(msg.what);
					break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_detail_pager);

		mImageListDataType = getIntent().getIntExtra(IMAGE_DATA_TYPE, 0);

		// A value of -1 means no starting page was given, and the pager stays on page 0.
		final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);

		//Fetch screen height and width, to use as our max size when loading images as this
		//activity runs full screen
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		// Half of the larger screen side; for example, 1280x720 gives 640, which is the size
		// passed to ImageFetcher.
		int longest = (height > width ? height : width) / 2;

		ImageCache.ImageCacheParams cacheParams =
				new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// The memory cache is sized at a quarter, using ImageCache's percent setting.
		cacheParams.setMemCacheSizePercent(this,0.25f);

		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		mImageFetcher = new ImageFetcher(this, longest);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		int tSize = 0;

		// The page count is 1 in wallpaper mode and the global list's size otherwise; it is fixed
		// when the adapter is built, so later changes to that list are not reflected.
		if(mImageListDataType == IMAGE_LIST_DATA_WALLPAPER_TYPE) {
			String tUrl = getIntent().getStringExtra(IMAGE_DATA_URL);
			mUrlList.add(tUrl);
			tSize = mUrlList.size();
		}
		else {
			tSize = ContentActivity.totalflowTagList.size();
		}

		// Set up ViewPager and backing adapter
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),tSize);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
		// Keeps two pages on each side of the current one alive while swiping.
		mPager.setOffscreenPageLimit(2);

		// Set the current item based on the extra passed in to this activity
		if (extraCurrentItem != -1) {
			mPager.setCurrentItem(extraCurrentItem);
		}
		// Tapping the pager toggles the title bar through onClick below.
		mPager.setOnClickListener(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Fills the app name into the default share text.
		shareDefault = String.format(getString(R.string.shareDefault), getString(R.string.app_name));
		initTabBar();
	}
	/**
	 * Shows the title bar and gives each button a selector drawable (normal, then two
	 * pressed-state images); save starts the download chain through MSG_DOWNLOAD_START.
	 */
	private void initTabBar(){
		home_album_title = (RelativeLayout) findViewById(R.id.home_album_title);
		home_album_title.setVisibility(View.VISIBLE);

		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(
				this, new SelectorUnit(
						R.drawable.picture_back, R.drawable.picture_back_on, R.drawable.picture_back_on)));

		album_save = (ImageButton) findViewById(R.id.album_save);
		album_save.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(
				this, new SelectorUnit(
						R.drawable.picture_save, R.drawable.picture_save_on, R.drawable.picture_save_on)));

		album_share = (ImageButton) findViewById(R.id.album_share);

		album_share.setBackgroundDrawable(SelectorUtil.getSelectorDrawable(
				this, new SelectorUnit(R.drawable.wap_bottom_share_n, R.drawable.wap_bottom_share_c, R.drawable.wap_bottom_share_c)));
		album_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popUpShareWindow();
			}
		});

		album_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_START;
				mHandler.sendMessage(msg);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables image loading that onPause stopped.
		mImageFetcher.setExitTasksEarly(false);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Stops pending image work while the activity is hidden, and writes out the cache.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is closed only here, after the last pause has already flushed it.
		mImageFetcher.closeCache();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				retValue = true;
				break;
			default:
				retValue = super.onOptionsItemSelected(item);
				break;
		}

		return retValue;
	}

	/**
	 * Exposes the activity's single fetcher, so that code holding this activity loads through the
	 * same cache.
	 */
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	@Override
	public void onClick(View v) {
		// Flips the title bar between visible and gone on each pager tap.
		if(home_album_title.getVisibility()==View.GONE){
			home_album_title.setVisibility(View.VISIBLE);
		}else{
			home_album_title.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds page fragments on demand; the state adapter can drop off-screen fragments and keep
	 * only their saved state.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm,int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// Resolves the URL for a page the same way the save and share paths do for the current
			// page.
			String imageUrl;

			if(mImageListDataType == IMAGE_LIST_DATA_WALLPAPER_TYPE)
				imageUrl = mUrlList.get(position);
			else {
				FlowTag tFlowTag = ContentActivity.totalflowTagList.get(position);
				imageUrl = tFlowTag.getFileName();
			}

			return ImageDetailFragment.newInstance(imageUrl);
		}
	}

	private Bitmap getWallPaper(String filePath){
		// BitmapFactory returns null when the file can't be decoded.
		return BitmapFactory.decodeFile(filePath);
	}
	/**
	 * Applies the bitmap through WallpaperManager and shows either a success toast or an error
	 * toast with the exception text.
	 */
	private void setWallPaper(Bitmap wall){
		String msg = null;
		WallpaperManager wManager = WallpaperManager.getInstance(this);
		try {
			wManager.setBitmap(wall);
			msg = "成功设置壁纸";
			Toast.makeText(ImageDetailActivity.this, msg, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			msg = "设置壁纸出错："+e.getLocalizedMessage();
			Toast.makeText(ImageDetailActivity.this, msg, Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}

	private void popUpShareWindow() {
		int weixinId = 16;
		int weiboId = 17;
		int renrenId = 18;
		// The dialog is built once and reused, and it is shown only if it is not already on
		// screen.
		if (shareDialog == null) {
			shareDialog = new ScaleDialog(this, mHandler, weixinId, weiboId, renrenId, -1, 23);
		}
		if (!shareDialog.isShowing()) {
			shareDialog.show();
		}
	}
	/**
	 * Sends the current page's URL and the chosen share type to ShareToActivity.
	 */
	private void gotoShare(int aType) {
		int tCurrentIndex = mPager.getCurrentItem();

		String tUrl;

		if (mImageListDataType == IMAGE_LIST_DATA_WALLPAPER_TYPE) {
			tUrl = mUrlList.get(tCurrentIndex);
		} else {
			FlowTag tFlowTag = ContentActivity.totalflowTagList.get(tCurrentIndex);
			tUrl = tFlowTag.getFileName();
		}

		Intent intent = new Intent(this, ShareToActivity.class);
		intent.putExtra("share_url", tUrl);
		intent.putExtra("share_type", aType);
		startActivity(intent);
	}
}
