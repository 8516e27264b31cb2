/*
 * Loads images by address into ImageViews without blocking the UI thread. loadImage serves a
 * memory-cache hit at once. Otherwise it records the request for that view and hands off to a
 * shared pool, which tries the disk cache, then downloads and downscales, stores the result and
 * posts it to the main looper. There the bitmap is shown only if early exit is off and the view
 * still wants the same address, so a reused view never shows a stale image. Without a cache every
 * load downloads.
 */
package com.landalio.voice_assistant.picture.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.landalio.voice_assistant.utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片到ImageView：先查内存缓存，再在后台线程查磁盘缓存或下载，
 * 下载的图片按 imageSize 缩小解码后放入缓存。
 */
public class ImageFetcher {

	private static final int FADE_IN_TIME = 200;
	/**
	 * Static, so all fetchers share these two threads and at most two loads run at once.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	private Context mContext;
	private int mImageSize;
	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;
	/**
	 * Volatile because worker threads read it while the UI thread sets it.
	 */
	private volatile boolean mExitTasksEarly = false;
	/**
	 * Bound to the main looper, so results are applied on the UI thread whichever thread posts
	 * them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** 每个ImageView最近一次请求的图片，只在UI线程访问 **/
	private Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	/**
	 * @param imageSize 解码后图片宽高的目标值（像素）
	 */
	public ImageFetcher(Context context, int imageSize) {
		mContext = context.getApplicationContext();
		mImageSize = imageSize;
	}

	/**
	 * 设置缓存。缓存归本对象所有，fragmentManager 不需要保留它。
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/** 为true时，尚未开始的加载不再进行，已完成的加载不再显示 **/
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/** 磁盘缓存在放入时即已写入文件，这里没有待写的数据 **/
	public void flushCache() {
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
		}
	}

	public void loadImage(Object data, final ImageView imageView) {
		if (data == null) {
			return;
		}
		final String key = String.valueOf(data);
		// Captured now, so the background task reads and writes the cache that was set when the
		// load began.
		final ImageCache cache = mImageCache;
		Bitmap bitmap = cache != null ? cache.getBitmapFromMemCache(key) : null;
		if (bitmap != null) {
			// Removing the pending entry makes any older in-flight load for this view fail the key
			// check and be discarded.
			mRequests.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A later call for the same view replaces this entry, so only the newest key passes the
		// check in the posted runnable. The WeakHashMap lets a discarded view be collected while
		// its load is still pending.
		mRequests.put(imageView, key);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Checked once when the task starts; a task already past this point runs to the
				// end, and the second check drops its result.
				if (mExitTasksEarly) {
					return;
				}
				Bitmap bmp = cache != null ? cache.getBitmapFromDiskCache(key) : null;
				if (bmp == null) {
					bmp = downloadBitmap(key);
					if (bmp != null && cache != null) {
						cache.addBitmapToCache(key, bmp);
					}
				}
				final Bitmap result = bmp;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread. Early exit set during the download, a
						// failed load, or a newer request for this view all discard the result.
						if (mExitTasksEarly || result == null || !key.equals(mRequests.get(imageView))) {
							return;
						}
						mRequests.remove(imageView);
						setImageBitmap(imageView, result);
					}
				});
			}
		});
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		// Fades from transparent to the bitmap over FADE_IN_TIME milliseconds.
		if (mFadeInBitmap) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** 下载并按 mImageSize 缩小解码 **/
	private Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(Constant.serverUrl(url)).openConnection();
			// 15 s to connect and 30 s between reads. A timeout surfaces as an exception and the
			// method returns null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			byte[] bytes = out.toByteArray();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels. For bytes that are
			// not an image, outWidth and outHeight are -1, the loop does not run and the final
			// decode returns null.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			int sampleSize = 1;
			// Doubles the sample size while another halving still leaves both sides at least
			// mImageSize. For 1000×800 with mImageSize 200: 500×400 passes (2), 250×200 passes
			// (4), and 125×100 fails. So it decodes at 4 to 250×200. An mImageSize of 0 or less
			// keeps full size.
			while (mImageSize > 0 && options.outWidth / (sampleSize * 2) >= mImageSize
					&& options.outHeight / (sampleSize * 2) >= mImageSize) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
