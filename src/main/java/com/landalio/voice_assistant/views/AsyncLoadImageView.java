/*
 * Shows a shared placeholder bitmap, gets the image for a URL from ImageCacheManager or, on a
 * miss, downloads it on an AsyncTask, and then styles it on the view's Handler thread. setImage is
 * the entry point: a cache hit or an empty or "NULL" URL goes straight to the Handler. A miss
 * installs an AsyncDrawable that wraps the placeholder and a weak reference to the task, so a
 * later call can find and cancel the running load. The task posts its result only if the view's
 * drawable still points at it, and the Handler switches on the type constant to resize, clip,
 * round or border the bitmap and optionally fade it in.
 */
package com.landalio.voice_assistant.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.cache.ImageCacheManager;
import com.landalio.voice_assistant.utils.BitmapUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 异步加载ImageView.
 */
@SuppressLint("HandlerLeak")
public class AsyncLoadImageView extends ImageView {

	/**
	 * Values for setType; each is sent as Message.what and picks a case in handleMessage, where a
	 * value with no case does nothing.
	 */
	public static final int ASY_NORMAL_IMAGE_TYPE = 0;
	public static final int ASY_THUMBNAIL_IMAGE_TYPE = 1;
	public static final int ASY_ROUND_IMAGE_TYPE = 2;
	public static final int ASY_BORDER = 3;
	public static final int ASY_BORDER_CLIP = 4;
	public static final int ASY_CLIP_TYPE = 5;

	/**
	 * Shared by every instance; getInstance is read once when the class loads.
	 */
	private static ImageCacheManager imageCacheManager = ImageCacheManager.getInstance();
	private Context mContext;

	/** 加载的图片url */
	private String mimageUrl;
	/** 是否渐变加载 */
	private boolean mFadeInBitmap;
	/** 指定大小 */
	private int scalWidth;
	/** 设置的类型 */
	private int setType = ASY_NORMAL_IMAGE_TYPE;
	/** 圆角颜色 */
	private int roundColor = -1;
	/** 默认图片 */
	private static Bitmap currentBitmap;

	/**
	 * Used instead of currentBitmap when bHead is set; like currentBitmap it is static, loaded by
	 * the first view built and shared by all views.
	 */
	private static Bitmap currentHeadBitmap;

	/**
	 * Chooses currentHeadBitmap over currentBitmap for every placeholder, default and fade-in
	 * start frame, so set it before setImage.
	 */
	private boolean bHead;

	/** 渐变动画渐变的时间 */
	private static final int FADE_IN_TIME = 500;
	/**
	 * Passed to BitmapUtil.downloadImage with scalWidth, read on the task's background thread when
	 * the download starts.
	 */
	private boolean bOrignal;
	/**
	 * Bitmap last shown through the normal type; recycle works on it, and handleMessage compares
	 * against it to skip showing the same Bitmap again.
	 */
	private Bitmap mbitmap;
	/**
	 * Starts true so the first Bitmap in the normal type is accepted; after that only a different
	 * Bitmap is.
	 */
	private boolean isRecycle = true;

	/**
	 * Each constructor decodes the two static placeholders only while they are still null, so
	 * later views reuse the same Bitmap objects.
	 */
	public AsyncLoadImageView(Context context) {
		super(context);
		mContext = context;
		imageUtil = new ImageUtil();
		if (currentBitmap == null) {
			currentBitmap = BitmapUtil.getBitMapFromID(getResources(),
					R.drawable.default_small);
		}
		if (currentHeadBitmap == null) {
			currentHeadBitmap = BitmapUtil.getBitMapFromID(getResources(),
					R.drawable.head_defult);
		}
	}

	public AsyncLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		imageUtil = new ImageUtil();
		if (currentBitmap == null) {
			currentBitmap = BitmapUtil.getBitMapFromID(getResources(),
					R.drawable.default_small);
		}
		if (currentHeadBitmap == null) {
			currentHeadBitmap = BitmapUtil.getBitMapFromID(getResources(),
					R.drawable.head_defult);
		}
	}

	public AsyncLoadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		imageUtil = new ImageUtil();
		if (currentBitmap == null) {
			currentBitmap = BitmapUtil.getBitMapFromID(getResources(),
					R.drawable.default_small);
		}
		if (currentHeadBitmap == null) {
			currentHeadBitmap = BitmapUtil.getBitMapFromID(getResources(),
					R.drawable.head_defult);
		}
	}

	public boolean isbHead() {
		return bHead;
	}

	public void setbHead(boolean bHead) {
		this.bHead = bHead;
	}

	public boolean isbOrignal() {
		return bOrignal;
	}

	public void setbOrignal(boolean bOrignal) {
		this.bOrignal = bOrignal;
	}

	/**
	 * 设置圆角边颜色(在设置圆角图片之前).
	 * @param roundColor
	 */
	public void setRondColor(int roundColor) {
		// Read by the handler at rounding time, so the round-type message must be handled after
		// this call; the default -1 is the ARGB int of opaque white.
		this.roundColor = roundColor;
	}

	public void cancelLoad() {
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		cancelLoad();
		super.setBackgroundDrawable(background);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		cancelLoad();
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		cancelLoad();
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageURI(Uri uri) {
		cancelLoad();
		super.setImageURI(uri);
	}

	private static final String NULL_STR = "NULL";

	/**
	 * 设置imageview. 判断图片是否为默认图片地址.
	 * @param imageUrl
	 * @param scalWidth
	 * @param setType
	 */
	public void setImage(String imageUrl, int scalWidth, int setType) {
		/** 设置默认图片，并判断是否需要渐变效果 */
		if (TextUtils.isEmpty(imageUrl)
				|| NULL_STR.equals(imageUrl.toUpperCase(Locale.US))) {
			// The default is cached under the empty or "NULL" key. The stored url, width and type
			// keep their previous values, so the handler formats the default with the last
			// scalWidth while msg.what uses the setType argument.
			imageCacheManager.addBitmapToCache(imageUrl, bHead ? currentHeadBitmap
					: currentBitmap);
			/** 发送消息，在主线程中更新UI */
			Message msg = mHandler.obtainMessage();
			// Every message from this view carries the same ImageUtil holder, so its fields hold
			// whatever was written last when the handler reads them.
			imageUtil.imageView = this;
			imageUtil.bufObj = bHead ? currentHeadBitmap : currentBitmap;
			msg.obj = imageUtil;
			msg.what = setType;
			mHandler.sendMessage(msg);
		} else {
			this.mimageUrl = imageUrl;
			this.scalWidth = scalWidth;
			this.setType = setType;
			// The cache is queried by URL and scalWidth; a hit is shown without starting a task.
			Bitmap bitmap = imageCacheManager.getBitmapFromCache(imageUrl,
					scalWidth);
			if (bitmap != null) {
				Message msg = mHandler.obtainMessage();
				imageUtil.imageView = this;
				imageUtil.bufObj = bitmap;
				msg.obj = imageUtil;
				msg.what = setType;
				mHandler.sendMessage(msg);
			} else {
				// When the view is already loading this same URL, cancelPotentialWork returns
				// false and no second task starts.
				if (cancelPotentialWork(imageUrl, this)) {
					asyncLoadBitmapFromUrl(imageUrl);
				}
			}
		}
	}

	/**
	 * Returns true when a new load should start, including when no task is attached. A task sets
	 * its data field only inside doInBackground, so one that has not started yet has null data and
	 * is always cancelled here.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		boolean result = true;
		final AsyncLoadImage bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				// 如果url还是指向上一张图片则继续执行
				result = false;
			}
		}
		return result;
	}

	/**
	 * 异步加载网络图片.
	 * @param fileName
	 */
	private void asyncLoadBitmapFromUrl(String fileName) {
		// The placeholder is installed before execute so that getAttachedImageView and
		// cancelPotentialWork can already find this task through the view's drawable.
		AsyncLoadImage mAsyncLoad = new AsyncLoadImage(this);
		AsyncDrawable drawable = new AsyncDrawable(mContext.getResources(),
				bHead ? currentHeadBitmap : currentBitmap, mAsyncLoad);
		setImageDrawable(drawable);
		mAsyncLoad.execute(fileName);
	}

	/**
	 * Null when the view is null, when its drawable is not an AsyncDrawable (as after a finished
	 * load replaced it), or when the weak reference has been cleared.
	 */
	private static AsyncLoadImage getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * 设置是否渐变图片
	 * @param fadeInBitmap
	 */
	public void setmFadeInBitmap(boolean fadeInBitmap) {
		this.mFadeInBitmap = fadeInBitmap;
	}

	/**
	 * 回收.
	 */
	public void recycle() {
		// The view is switched off mbitmap before recycling it, since drawing a recycled bitmap
		// throws. The shared defaults and bitmaps the cache hands to other views are only let go.
		setImageResource(R.drawable.default_small);
		if (mbitmap != null) {
			if (!mbitmap.isRecycled() && mbitmap != currentBitmap && mbitmap != currentHeadBitmap
					&& !imageCacheManager.check(mimageUrl)) {
				mbitmap.recycle();
				Log.i("AsyncLoadImageView", "recycle" + this.getId());
			}
			// Reset so the next Bitmap in the normal type is accepted even if it is the same
			// object as before.
			isRecycle = true;
			mbitmap = null;
			System.gc();
		}
	}

	/**
	 * Repeats the last non-empty setImage with its stored url, width and type; if no URL was ever
	 * stored, mimageUrl is null and the default branch runs.
	 */
	public void Reload() {
		setImage(mimageUrl, scalWidth, setType);
	}

	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak, so the drawable does not keep a finished or abandoned task reachable.
		 */
		private final WeakReference<AsyncLoadImage> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				AsyncLoadImage bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<AsyncLoadImage>(
					bitmapWorkerTask);
		}

		public AsyncLoadImage getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * 异步加载网络图片
	 */
	private class AsyncLoadImage extends AsyncTask<Object, Void, Bitmap> {
		/**
		 * Weak so a pending task does not keep the view reachable. As an inner class the task
		 * reads scalWidth, bOrignal and setType from the view as they are when each step runs.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private Object data;

		public AsyncLoadImage(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/**
		 * Returns the view only while its current drawable still wraps this task. Once another
		 * task or any other drawable has been set, this is null and the result is dropped.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final AsyncLoadImage bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}

		/** 后台线程，加载图片 */
		@Override
		protected Bitmap doInBackground(Object... params) {
			// Cancellation and attachment are checked again before the cache lookup and before the
			// download, so a task superseded while queued does no network work.
			if (isCancelled()) {
				return null;
			}
			data = params[0];
			String fileName = String.valueOf(data);
			Bitmap bitmap = null;

			if (!isCancelled() && getAttachedImageView() != null) {
				bitmap = imageCacheManager.getBitmapFromCache(fileName,
						scalWidth);
			}
			if (bitmap == null && !isCancelled()
					&& getAttachedImageView() != null) {
				bitmap = BitmapUtil.downloadImage(fileName, bOrignal,
						scalWidth);
			}
			if (bitmap != null) {
				// Stored under the plain URL, even if the task was cancelled during the download;
				// onPostExecute decides whether it is shown.
				imageCacheManager.addBitmapToCache(fileName, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onCancelled() {
		}

		/** UI线程中加载数据 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}
			// A view that has since started another load gets no message, so a late result cannot
			// overwrite a newer image.
			ImageView mImageView = getAttachedImageView();
			if (mImageView != null && bitmap != null) {
				/** 发消息给Handler更新UI */
				Message msg = mHandler.obtainMessage();
				imageUtil.imageView = mImageView;
				imageUtil.bufObj = bitmap;
				msg.obj = imageUtil;
				msg.what = setType;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created in each constructor and reused as Message.obj for every message this view posts.
	 */
	private ImageUtil imageUtil;
	/** 主线程Handler，更新UI */
	final Handler mHandler = new Handler() {

		// Runs on the looper of the thread that built the view; msg.what is the type constant and
		// msg.obj the shared ImageUtil.
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ASY_NORMAL_IMAGE_TYPE:
				ImageUtil holder = (ImageUtil) msg.obj;
				ImageView imageView = holder.imageView;
				// The byte[] branch always shows its decoded result, and during a fade it puts the
				// placeholder in the background rather than the image slot.
				if (holder.bufObj instanceof byte[]) {
					Bitmap bitmap = BitmapUtil
							.byteArrayToBitmap((byte[]) holder.bufObj);
					mbitmap = bitmap;
					if (scalWidth != 0) {
						if (mFadeInBitmap) {
							Drawable[] drawables = { new ColorDrawable(
									android.R.color.transparent),
									new BitmapDrawable(
											mContext.getResources(), bitmap) };
							TransitionDrawable drawable = new TransitionDrawable(
									drawables);
							imageView
									.setBackgroundDrawable(new BitmapDrawable(
											mContext.getResources(),
											((AsyncLoadImageView) imageView).bHead ? currentHeadBitmap : currentBitmap));
							imageView.setImageDrawable(drawable);
							drawable.startTransition(FADE_IN_TIME);
						} else {
							imageView.setImageBitmap(bitmap);
						}
					} else {
						imageView.setImageBitmap(bitmap);
					}
				} else if (holder.bufObj instanceof Bitmap && (isRecycle || holder.bufObj != mbitmap)) {
					Bitmap bitmap = (Bitmap) holder.bufObj;
					mbitmap = bitmap;
					isRecycle = false;
					// In the normal type a fade happens only with a non-zero scalWidth; with zero
					// width the bitmap is set directly.
					if (scalWidth != 0) {
						if (mFadeInBitmap) {
							Drawable[] drawables = { new ColorDrawable(
									android.R.color.transparent),
									new BitmapDrawable(
											mContext.getResources(), bitmap) };
							// The placeholder set next is replaced at once by the
							// TransitionDrawable, which fades from the transparent layer to the
							// bitmap over FADE_IN_TIME milliseconds.
							TransitionDrawable drawable = new TransitionDrawable(
									drawables);
							imageView.setImageDrawable(new BitmapDrawable(
									mContext.getResources(),
									((AsyncLoadImageView) imageView).bHead ? currentHeadBitmap : currentBitmap));
							imageView.setImageDrawable(drawable);
							drawable.startTransition(FADE_IN_TIME);
						} else {
							imageView.setImageBitmap(bitmap);
						}
					} else {
						imageView.setImageBitmap(bitmap);
					}
				}
				break;
			case ASY_THUMBNAIL_IMAGE_TYPE:
				ImageUtil thumbHolder = (ImageUtil) msg.obj;
				Bitmap thumBmp = (Bitmap) thumbHolder.bufObj;
				// Scales to width scalWidth keeping the aspect ratio: a 400x300 bitmap with
				// scalWidth 200 gives ratio 0.5 and height 150, so it becomes 200x150. With
				// scalWidth 0 the height is 0 and no resize happens; the fade here does not depend
				// on scalWidth.
				float ratio = (float) scalWidth / thumBmp.getWidth();
				float h = thumBmp.getHeight() * ratio;
				if (scalWidth != 0 && h > 1) {
					thumBmp = BitmapUtil.resizeBitmap(thumBmp, scalWidth,
							(int) (thumBmp.getHeight() * ratio));
				}
				ImageView iv = thumbHolder.imageView;
				if (mFadeInBitmap) {
					Drawable[] drawables = { new ColorDrawable(
							android.R.color.transparent),
							new BitmapDrawable(mContext.getResources(), thumBmp) };
					TransitionDrawable drawable = new TransitionDrawable(
							drawables);
					iv.setImageDrawable(new BitmapDrawable(mContext
							.getResources(),
							((AsyncLoadImageView) iv).bHead ? currentHeadBitmap : currentBitmap));
					iv.setImageDrawable(drawable);
					drawable.startTransition(FADE_IN_TIME);
				} else {
					iv.setImageBitmap(thumBmp);
				}
				break;
			case ASY_ROUND_IMAGE_TYPE:
				ImageUtil roundHolder = (ImageUtil) msg.obj;
				Bitmap roundBmp = (Bitmap) roundHolder.bufObj;
				float roundRatio = (float) scalWidth / roundBmp.getWidth();
				float roundHeight = roundBmp.getHeight() * roundRatio;
				if (scalWidth != 0 && roundHeight > 1) {
					roundBmp = BitmapUtil.resizeBitmap(roundBmp, scalWidth,
							(int) (roundBmp.getHeight() * roundRatio));
				}
				// Rounding is applied after the resize, with radius argument 5 and roundColor,
				// whatever scalWidth is.
				roundBmp = BitmapUtil.toRoundCorner(roundBmp, 5,
						roundColor);
				ImageView roundIV = roundHolder.imageView;
				// Fully transparent, which clears any background behind the rounded corners.
				roundIV.setBackgroundColor(Color.TRANSPARENT);
				if (mFadeInBitmap) {
					Drawable[] drawables = { new ColorDrawable(
							android.R.color.transparent),
							new BitmapDrawable(mContext.getResources(),
									roundBmp) };
					TransitionDrawable drawable = new TransitionDrawable(
							drawables);
					roundIV.setImageDrawable(new BitmapDrawable(mContext
							.getResources(),
							((AsyncLoadImageView) roundIV).bHead ? currentHeadBitmap : currentBitmap));
					roundIV.setImageDrawable(drawable);
					drawable.startTransition(FADE_IN_TIME);
				} else {
					roundIV.setImageBitmap(roundBmp);
				}
				break;
			case ASY_BORDER:
				ImageUtil borderHolder = (ImageUtil) msg.obj;
				Bitmap borderBmp = (Bitmap) borderHolder.bufObj;
				if (scalWidth != 0) {
					// Both sides are passed as scalWidth, unlike the thumbnail and round types,
					// which keep the ratio.
					borderBmp = BitmapUtil.resizeBitmap(borderBmp, scalWidth, scalWidth);
				}
				borderBmp = BitmapUtil
						.toBorder(borderBmp, 4, Color.WHITE, 1, -3816252);
				ImageView borderIV = borderHolder.imageView;
				if (mFadeInBitmap) {
					Drawable[] drawables = { new ColorDrawable(
							android.R.color.transparent),
							new BitmapDrawable(mContext.getResources(), borderBmp) };
					TransitionDrawable drawable = new TransitionDrawable(
							drawables);
					borderIV.setImageDrawable(new BitmapDrawable(mContext
							.getResources(),
							((AsyncLoadImageView) borderIV).bHead ? currentHeadBitmap : currentBitmap));
					borderIV.setImageDrawable(drawable);
					drawable.startTransition(FADE_IN_TIME);
				} else {
					borderIV.setImageBitmap(borderBmp);
				}
				break;
			case ASY_BORDER_CLIP:
				ImageUtil clipHolder = (ImageUtil) msg.obj;
				Bitmap clipBmp = (Bitmap) clipHolder.bufObj;
				if (scalWidth != 0) {
					// clipBitmap instead of resizeBitmap, then the same border as ASY_BORDER.
					clipBmp = BitmapUtil.clipBitmap(clipBmp, scalWidth, scalWidth);
				}
				Bitmap clipBorderBmp = BitmapUtil.toBorder(clipBmp, 4, Color.WHITE, 1, -3816252);
				ImageView clipBorderIV = clipHolder.imageView;
				if (mFadeInBitmap) {
					Drawable[] drawables = { new ColorDrawable(android.R.color.transparent),
							new BitmapDrawable(mContext.getResources(), clipBorderBmp) };
					TransitionDrawable drawable = new TransitionDrawable(drawables);
					clipBorderIV.setImageDrawable(new BitmapDrawable(mContext.getResources(),
							((AsyncLoadImageView) clipBorderIV).bHead ? currentHeadBitmap : currentBitmap));
					clipBorderIV.setImageDrawable(drawable);
					drawable.startTransition(FADE_IN_TIME);
				} else {
					clipBorderIV.setImageBitmap(clipBorderBmp);
				}
				break;
			case ASY_CLIP_TYPE:
				ImageUtil clip = (ImageUtil) msg.obj;
				Bitmap bitmap = (Bitmap) clip.bufObj;
				if (scalWidth != 0) {
					// Same clip as ASY_BORDER_CLIP but with no border; with scalWidth 0 the bitmap
					// is shown unchanged.
					bitmap = BitmapUtil.clipBitmap(bitmap, scalWidth, scalWidth);
				}
				ImageView clipIV = clip.imageView;
				if (mFadeInBitmap) {
					Drawable[] drawables = { new ColorDrawable(android.R.color.transparent),
							new BitmapDrawable(mContext.getResources(), bitmap) };
					TransitionDrawable drawable = new TransitionDrawable(drawables);
					clipIV.setImageDrawable(new BitmapDrawable(mContext.getResources(),
							((AsyncLoadImageView) clipIV).bHead ? currentHeadBitmap : currentBitmap));
					clipIV.setImageDrawable(drawable);
					drawable.startTransition(FADE_IN_TIME);
				} else {
					clipIV.setImageBitmap(bitmap);
				}
				break;
			}
		}
	};

	/**
	 * Message payload pairing the target view with a Bitmap or byte[] that handleMessage tells
	 * apart by type.
	 */
	private class ImageUtil {
		private Object bufObj;
		private ImageView imageView;
	}
}
