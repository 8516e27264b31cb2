/*
 * Supplies the views of a two-column image grid backed by a list of FlowTag items. The constructor
 * works out one column width from the screen, and getView sizes each image to that width while
 * keeping the item's aspect ratio. It then fills the image from the file cache or, when online,
 * from the async loader, keeping the progress bar visible until a bitmap arrives. Each row and
 * image is tagged with its image address so that a late load lands only on a view still bound to
 * that address. Touching a row shows an overlay, and releasing it opens ImageDetailActivity for
 * that item.
 */
package com.landalio.voice_assistant.waterfall_flow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.FlowTag;
import com.landalio.voice_assistant.in.MyActivity;
import com.landalio.voice_assistant.picture.ui.ImageDetailActivity;
import com.landalio.voice_assistant.utils.BitmapUtil;

import java.util.List;
import java.util.Map;

public class InfosListAdapter extends BaseAdapter {

	private Bitmap defaultBitmap;
	public List<FlowTag> list;
	public AsyncImageLoader asyncImageLoader;
	public ContentActivity context;
	private int column_count = 2;
	public Bitmap bitmap;
	private int item_width;

	public InfosListAdapter(Context context, List<FlowTag> list) {
		this.list = list;
		// The context must be a ContentActivity; any other Context makes this cast throw
		// ClassCastException.
		this.context = (ContentActivity) context;
		asyncImageLoader = new AsyncImageLoader();
		Display display = this.context.getWindowManager().getDefaultDisplay();
		int padding_mid = this.context.getResources().getDimensionPixelSize(R.dimen.beautiful_padding_mid);
		int padding_width = this.context.getResources().getDimensionPixelSize(R.dimen.beautiful_padding_leftorright);
		// Column width from screen width, e.g. (720 - 2*10 - 8) / 2 = 346 px for 720 wide, side
		// padding 10 and middle padding 8.
		item_width = (display.getWidth() - column_count * padding_width - (column_count - 1)
				* padding_mid)
				/ column_count;
		defaultBitmap = BitmapUtil.getBitMapFromID(this.context.getResources(), R.drawable.default_big);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Swaps only the reference; getCount and getView read whichever list is set at their next
	 * call.
	 */
	public void setList(List<FlowTag> list){
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every property set below must be set again on
		// each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.waterfall_flow_infos_list, null);
		}
		final View view = convertView;
		FlowTag newsInfo = list.get(position);
		final String imgUrl = newsInfo.getFileName();
		convertView.setTag(imgUrl);
		final InfoImageView imageView = (InfoImageView) convertView
				.findViewById(R.id.news_pic);
		// findViewWithTag in the load callback matches this view itself only while its tag still
		// equals this address, so a row recycled for another item ignores the stale bitmap.
		imageView.setTag(imgUrl);
		// Keeps the item's aspect ratio at column width, e.g. 600*346/400 = 519; multiplying first
		// keeps precision, and a zero item width throws ArithmeticException.
		int layoutHeight = newsInfo.getItemHeight() * item_width / newsInfo.getItemWidth();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.height = layoutHeight;
		lp.width = item_width;
		imageView.setLayoutParams(lp);
		imageView.setBackgroundResource(R.drawable.default_big);
		final ImageView newsCover = (ImageView) convertView
				.findViewById(R.id.news_cover);
		final LinearLayout news_list = (LinearLayout) convertView
				.findViewById(R.id.news_list);
		final ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		if (MyActivity.hasInternet(context)) {// 有网络
			Bitmap bmpFromSD = FileCache.getInstance().getBmp(imgUrl);
			if (bmpFromSD != null) {
				imageView.setMyImageBitmap(bmpFromSD);
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				// A non-null return is shown at once; null leaves the image empty with the
				// progress bar running until the callback delivers a bitmap.
				Bitmap cachedImage = asyncImageLoader.loadBitmap(imgUrl,
						new AsyncImageLoader.ImageCallBack() {
							@Override
							public void imageLoaded(Bitmap bitmap) {
								// 以本次请求的地址为键缓存，视图可能已被复用
								FileCache
										.getInstance()
										.savaBmpData(imgUrl,
												bitmap);
								InfoImageView imageViewByTag = null;
								// A null bitmap skips the lookup, so the view stays empty and the
								// progress bar keeps showing.
								if (bitmap != null) {
									imageViewByTag = (InfoImageView) imageView
											.findViewWithTag(imgUrl);
								}
								if (imageViewByTag != null) {
									imageViewByTag.setMyImageBitmap(bitmap);
									progressBar
											.setVisibility(View.INVISIBLE);
								}

							}
						}, item_width);
				if (cachedImage == null) {
					imageView.setMyImageBitmap(null);
				} else {
					imageView.setMyImageBitmap(cachedImage);
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		} else {// 无网络
			Bitmap bmpFromSD = FileCache.getInstance().getBmp(imgUrl);
			if (bmpFromSD != null) {
				InfoImageView imageViewByTag = (InfoImageView) imageView
						.findViewWithTag(imgUrl);
				imageViewByTag.setMyImageBitmap(bmpFromSD);
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				imageView.setMyImageBitmap(null);
				// GONE rather than INVISIBLE, since offline no load will follow and the bar's
				// space is released.
				progressBar.setVisibility(View.GONE);
			}

		}

		// Set again on every call so that the listener captures this call's position and view
		// rather than those of the item the row showed before recycling.
		news_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					newsCover.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					newsCover.setVisibility(View.INVISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					newsCover.setVisibility(View.INVISIBLE);
					// 打开图片详情页
					context.selectedView = view;
					context.isDetailBcak = 1;
					System.out.println("position=" + position);
					// The item's own index, not its adapter position, tells the detail page which
					// image to open.
					int tIndex = list.get(position).getIndex();
					System.out.println("tIndex=" + tIndex);
					Intent intent = new Intent(context,
							ImageDetailActivity.class);
					intent.putExtra(ImageDetailActivity.EXTRA_IMAGE, tIndex);
					intent.putExtra(ImageDetailActivity.IMAGE_DATA_TYPE, ImageDetailActivity.IMAGE_LIST_DATA_WATERFALL_TYPE);
					context.startActivity(intent);
				}
				// Returning true for every event, including ACTION_DOWN, is what lets this
				// listener receive the later UP and CANCEL events.
				return true;
			}
		});
		return convertView;
	}
	
	/**
	 * Clears the list in place, so any other holder of the same list instance sees it empty too.
	 */
	public void removeObject() {
		list.clear();
	}

	/** 将Drawable转化为Bitmap */
	public Bitmap drawToBmp(Drawable d) {
		Bitmap bitmap = null;
		if (d != null) {
			BitmapDrawable bd = (BitmapDrawable) d;
			bitmap = bd.getBitmap();
		}

		return bitmap;
	}
}
