/*
 * Returns a bitmap for an image URL, checking FileCache first and then an in-memory map of soft
 * references. On a miss, it downloads and decodes the image on a new thread, stores it in the map,
 * and hands it to the ImageCallBack through a Handler, while loadBitmap itself returns null.
 */
package com.landalio.voice_assistant.waterfall_flow;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.landalio.voice_assistant.utils.BitmapUtil;
import com.landalio.voice_assistant.utils.Constant;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	
	// SoftReference是软引用，是为了更好的为了系统回收变量
	public Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap loadBitmap(final String imageUrl, final ImageCallBack imageCallBack, final int width) {
		// 如果缓存过就会从缓存中取出数据
		Bitmap bmp = FileCache.getInstance().getBmp(imageUrl);
		if (bmp == null) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Bound to the calling thread's Looper, so imageLoaded runs there; loadBitmap must be
		// called from a Looper thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallBack.imageLoaded((Bitmap) message.obj);
			}
		};
		// 建立新一个新的线程下载图片
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadImageFromUrl(imageUrl, width);
				// A failed download stores a reference whose get() is null, so the next call
				// downloads again.
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				Message message = handler.obtainMessage(0, bitmap);
				// 发送消息
				handler.sendMessage(message);
			}
		}.start();
		return null;
		}
		return bmp;
	}
	/** 下载图片 **/
	public Bitmap loadImageFromUrl(String url, int width) {
        InputStream inputStream = null;
        Bitmap bmp = null;
		try {
			URL tempUrl = new URL(Constant.serverUrl(url));
			inputStream  = tempUrl.openStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			bmp = BitmapUtil.getProBitmap(url,inputStream, width);
        } catch (OutOfMemoryError e) {
            System.out.println("溢出...");
        }
		return bmp;
	}
	
	public interface ImageCallBack {
		public void imageLoaded(Bitmap bmp);
	}
}
