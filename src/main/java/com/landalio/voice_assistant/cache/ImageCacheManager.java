/*
 * Looks up bitmaps by URL in three tiers: a strong LRU map, a soft-reference map that takes
 * entries evicted from it, and files on external storage named from an encrypted form of the URL.
 * The class is a lazily created singleton, and both maps are static, so all callers share them.
 * Only the strong map is filled directly; the soft map fills through eviction, and files are only
 * read here.
 */
package com.landalio.voice_assistant.cache;

import android.graphics.Bitmap;
import android.os.Environment;

import com.landalio.voice_assistant.utils.BitmapUtil;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.utils.EncryptDecrypt;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCacheManager {
	// 緩存图片数量
	private static final int HARD_CACHE_SIZE = 30;
	// 软引用缓存图片数量
	private static final int SOFT_CACHE_SIZE = 30;
	// SDCard缓存图片数量
	private static final int SDCard_SIZE = 30;
	private static ImageCacheManager mSingleton = null;
	private static final float DEFAULT_LOAD_FACTOR = 0.75f;
	/**
	 * A concurrent map, so the soft tier is read and written without the lock that guards the
	 * strong map.
	 */
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> softBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			SOFT_CACHE_SIZE);
	// 超出容量时，最久未访问的图片移入软引用缓存
	private static final HashMap<String, Bitmap> hardBitmapCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_SIZE, DEFAULT_LOAD_FACTOR, true) {

		// The access-order flag makes the eldest entry the least recently used one; the 31st put
		// moves it into the soft map. An eldest entry with a null key or value is kept, so the map
		// can then grow past 30.
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {
			if (size() > HARD_CACHE_SIZE) {
				if (eldest.getKey() != null && eldest.getValue() != null) {
					softBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(
							eldest.getValue()));
					return true;
				}
			}
			return false;
		}
	};

	private ImageCacheManager() {

	}

	/**
	 * Returns true if the instance already exists or was just built, and false only if
	 * construction threw.
	 */
	public static synchronized boolean init() {
		if (mSingleton != null) {
			return true;
		}
		try {
			mSingleton = new ImageCacheManager();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Synchronized on the class, the same lock init takes, so lazy creation happens once.
	 */
	public static final synchronized ImageCacheManager getInstance() {
		if (mSingleton == null) {
			init();
		}
		return mSingleton;
	}

	/**
	 * Locked on the map because in access order both put and get reorder it.
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		synchronized (hardBitmapCache) {
			hardBitmapCache.put(url, bitmap);
		}
	}

	/**
	 * 判断内存中有无缓存
	 * 
	 * @param url
	 * @return
	 */
	public boolean check(String url) {
		// A soft key still counts after its bitmap has been collected, and files are not checked,
		// so true does not promise a non-null get.
		if (this.hardBitmapCache.containsKey(url)
				|| this.softBitmapCache.containsKey(url))
			return true;
		return false;
	}

	/**
	 * 移除图片
	 * 
	 * @param url
	 */
	public synchronized void removeBitmapFromCache(String url) {
		// Removes from the strong map only; a soft entry for the URL stays.
		if (hardBitmapCache.containsKey(url)) {
			hardBitmapCache.remove(url);
		}
	}

	/**
	 * 移除所有已缓存图片
	 */
	public synchronized void removeAllBitmapCache() {
		// Clears only the strong map.
		if (hardBitmapCache != null)
			hardBitmapCache.clear();
	}

	/**
	 * @param ob 图片的url
	 * @return 缓存的图片，没有则为null
	 */
	public Bitmap getBitmapFromCache(Object ob, int bitmapHeight) {
		Bitmap bm = null;
		String url;
		// A null or non-String key returns null at once.
		if (ob == null || !(ob instanceof String))
			return null;
		else
			url = (String) ob;

		// First try the hard reference cache
		synchronized (hardBitmapCache) {
			bm = hardBitmapCache.get(url);
			// A recycled bitmap is dropped from the map and the lookup falls through to the next
			// tier.
			if (bm != null && !bm.isRecycled()) {
				return bm;
			} else {
				hardBitmapCache.remove(url);
				bm = null;
			}
		}
		// Then try the soft reference cache
		SoftReference<Bitmap> softReference = softBitmapCache.get(url);
		if (softReference != null) {
			bm = softReference.get();
			if (bm != null && !bm.isRecycled()) {
				return bm;
			} else {
				softBitmapCache.remove(url);
				bm = null;
			}
		}

		// Then try the external reference cache
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& (bm == null || bm.isRecycled())) {
			// The file path is PIC_PATH_STR followed by the encrypted URL.
			StringBuffer sBuffer = new StringBuffer(Constant.PIC_PATH_STR);
			sBuffer.append(EncryptDecrypt.encrypt(url));
			File cacheFile = new File(sBuffer.toString());

			if (cacheFile.exists()) {
				// The decoded image is scaled to bitmapHeight and returned without being added to
				// either memory map.
				bm = BitmapUtil.createImageThumbnail(sBuffer.toString(), bitmapHeight);
			}
		}

		return bm;
	}

}
