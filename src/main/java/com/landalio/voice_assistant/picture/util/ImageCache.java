/*
 * Two-level bitmap cache keyed by image address. Memory is an LruCache sized in KB. Disk holds one
 * JPEG file per key in a directory under the app cache dir, named by EncryptDecrypt.encrypt of the
 * key. ImageFetcher checks memory on the UI thread, checks disk on a worker thread, and adds
 * freshly downloaded bitmaps to both. close() drops only the memory level.
 */
package com.landalio.voice_assistant.picture.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.landalio.voice_assistant.utils.EncryptDecrypt;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片缓存：内存中按大小限制的LRU缓存，加上应用缓存目录下的磁盘缓存（键为图片地址）。
 */
public class ImageCache {

	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	public ImageCache(ImageCacheParams cacheParams) {
		mDiskCacheDir = cacheParams.diskCacheDir;
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 以KB计
				int size = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				// Size is rowBytes times height, in KB. A 100×100 ARGB_8888 bitmap has 400 row
				// bytes, giving 40000/1024 = 39 KB. Bitmaps under 1 KB count as 1, so every entry
				// uses part of the budget.
				return size == 0 ? 1 : size;
			}
		};
	}

	public void addBitmapToCache(String data, Bitmap bitmap) {
		if (data == null || bitmap == null) {
			return;
		}
		// After close() the memory cache is null, and bitmaps then go only to disk.
		if (mMemoryCache != null) {
			mMemoryCache.put(data, bitmap);
		}
		File file = getDiskFile(data);
		// An existing file is kept, so each key is written to disk once and never overwritten.
		if (file.exists()) {
			return;
		}
		if (!mDiskCacheDir.exists()) {
			mDiskCacheDir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Every image is re-encoded as JPEG at quality 90, whatever its source format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			// Write failures are only logged, so the caller still has the bitmap in the memory
			// cache.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		if (mMemoryCache == null) {
			return null;
		}
		return mMemoryCache.get(data);
	}

	/** 从磁盘缓存解码，不可在UI线程调用 **/
	public Bitmap getBitmapFromDiskCache(String data) {
		File file = getDiskFile(data);
		if (!file.exists()) {
			return null;
		}
		// decodeFile gives null for a file it cannot decode, and ImageFetcher treats that like a
		// miss and downloads.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** 关闭缓存：释放内存缓存，磁盘缓存保留 **/
	public void close() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
			mMemoryCache = null;
		}
	}

	private File getDiskFile(String data) {
		return new File(mDiskCacheDir, EncryptDecrypt.encrypt(data));
	}

	/**
	 * 缓存参数：磁盘缓存目录（应用缓存目录下的 uniqueName）与内存缓存大小（KB）。
	 */
	public static class ImageCacheParams {
		/** 默认内存缓存 5MB **/
		public int memCacheSize = 1024 * 5;
		public File diskCacheDir;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/**
		 * 按应用可用内存的比例设置内存缓存大小
		 * @param percent 比例，如 0.25f 为四分之一
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			// memoryClass is in MB. A percent of 0.25 with 64 MB gives round(0.25 × 64 × 1024) =
			// 16384 KB, the same unit sizeOf uses.
			memCacheSize = Math.round(percent * memoryClass * 1024);
		}
	}
}
