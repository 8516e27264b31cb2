/*
 * Loads bitmaps by URL off the UI thread, on a three-thread pool that all loaders share, and keeps
 * each loader's results in its own map of soft references. loadImage checks that map under its
 * lock. On a miss it queues work that tries the saved file, then BitmapUtil.downloadImage, caches
 * any result and posts it through the main looper.
 */
package com.landalio.voice_assistant.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片: memory cache, then the saved copy under Constant.PIC_PATH_STR, then the network.
 */
public class AsyncImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Soft references let the system reclaim cached bitmaps under memory pressure; cleared or
	 * recycled entries are dropped at the next lookup.
	 */
	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 0: images are kept at their own size */
	private int maxWidth = 0;

	public void setMaxWidth(int width) {
		maxWidth = width;
	}

	/**
	 * Returns the image at once when it is in memory; otherwise returns null and hands it to
	 * callback on the UI thread once loaded (null when it could not be had).
	 */
	public Bitmap loadImage(final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			if (ref != null) {
				Bitmap bitmap = ref.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					return bitmap;
				}
				imageCache.remove(imageUrl);
			}
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// The file name is EncryptDecrypt.encrypt of the URL, which is the same name
					// BitmapUtil.saveFile writes, so an earlier download is found here.
					File file = new File(Constant.PIC_PATH_STR + EncryptDecrypt.encrypt(imageUrl));
					if (file.exists()) {
						bitmap = BitmapUtil.createImageThumbnail(file.getPath(), maxWidth);
					}
					if (bitmap == null) {
						// A maxWidth of 0 asks for the full-size image; any other value samples it
						// down.
						bitmap = BitmapUtil.downloadImage(imageUrl, maxWidth == 0, maxWidth);
					}
				} catch (OutOfMemoryError e) {
					bitmap = null;
				}
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoaded(result, imageUrl);
						}
					}
				});
			}
		});
		return null;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
