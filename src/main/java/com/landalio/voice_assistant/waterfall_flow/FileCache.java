/*
 * Maps each image address to a file in one cache directory, named by EncryptDecrypt.encrypt of the
 * address. Reading, saving and deleting are all synchronized on the single instance, so work on
 * the same address from different threads never overlaps.
 */
package com.landalio.voice_assistant.waterfall_flow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.landalio.voice_assistant.utils.EncryptDecrypt;
import com.landalio.voice_assistant.utils.FilePathConstant;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 瀑布流图片的磁盘缓存，以图片地址为键。
 * getBmp 每次都从文件解码出新的Bitmap，调用者可以自行回收它而不影响缓存。
 */
public class FileCache {

	private static FileCache instance;
	private File cacheDir;

	private FileCache() {
		// The directory is created only when savaBmpData first needs it; reads and deletes before
		// that just find no file.
		cacheDir = new File(FilePathConstant.STORAGE_PATH_STR.concat("/VoiceAssistant/waterfall/"));
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	/** 取得缓存的图片，没有缓存时返回null **/
	public synchronized Bitmap getBmp(String imgUrl) {
		File file = getFile(imgUrl);
		if (!file.exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(file.getPath());
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 保存图片到缓存 **/
	public synchronized void savaBmpData(String imgUrl, Bitmap bmp) {
		// A null or recycled bitmap cannot be compressed, so it is skipped and any existing file
		// is left as it was.
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getFile(imgUrl));
			// Always re-encodes as JPEG at quality 90 whatever the source format, so transparency
			// is not kept and each save loses some detail.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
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

	/** 从缓存中删除图片 **/
	public synchronized void clearImgByImgUrl(String imgUrl) {
		File file = getFile(imgUrl);
		if (file.exists()) {
			file.delete();
		}
	}

	private File getFile(String imgUrl) {
		return new File(cacheDir, EncryptDecrypt.encrypt(imgUrl));
	}
}
