/*
 * Static helpers that scale, crop, frame and round bitmaps, turn drawables and bytes into bitmaps,
 * and download images. Downloads and stream reads go through readBytes into one byte array.
 * decodeBytes decodes that array twice: first for its bounds only, then with the power-of-two
 * inSampleSize from sampleSize. downloadImage also writes the raw bytes into the picture folder,
 * under the name AsyncImageLoader later looks for. Methods given a null bitmap or a non-positive
 * size return their input unchanged.
 */
package com.landalio.voice_assistant.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片处理工具
 */
public class BitmapUtil {

	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds, so a stalled
	 * download gives up after about 10 seconds without progress.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	/** 缩放到指定宽高 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// Passing true smooths the result with bilinear filtering; createScaledBitmap can return
		// the source itself when the size already matches.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 缩放到指定宽高, bRecycle: the source is recycled when a new bitmap was made */
	public static Bitmap resizeBitmapR(Bitmap bitmap, int width, int height,
			boolean bRecycle) {
		Bitmap newBitmap = resizeBitmap(bitmap, width, height);
		// resizeBitmap may return the source itself, so the identity check keeps the bitmap being
		// returned from being recycled.
		if (bRecycle && newBitmap != bitmap && bitmap != null) {
			bitmap.recycle();
		}
		return newBitmap;
	}

	/** 按宽度等比缩放 */
	public static Bitmap zoomImgWith(Bitmap bitmap, int width) {
		if (bitmap == null || width <= 0 || bitmap.getWidth() <= 0) {
			return bitmap;
		}
		// Multiplying before dividing keeps integer precision: 800x600 scaled to width 200 gives
		// 600*200/800 = 150. max(1) keeps a very wide image from getting a height of 0.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return resizeBitmap(bitmap, width, height);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable that holds a bitmap is returned without drawing; any other drawable is
		// rendered onto a new ARGB_8888 bitmap.
		if (drawable instanceof BitmapDrawable
				&& ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables such as plain colours report an intrinsic size of -1, and max(1) keeps
		// createBitmap from getting a zero or negative size.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Reads the stream and decodes it, sampled down so it is not much wider than width (0: as
	 * it is).
	 */
	public static Bitmap getProBitmap(String url, InputStream inputStream, int width) {
		if (inputStream == null) {
			return null;
		}
		try {
			return decodeBytes(readBytes(inputStream), width);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getBitMapFromID(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * Downloads the image, saves it as Constant.PIC_PATH_STR + EncryptDecrypt.encrypt(url) and
	 * returns it; bOrignal keeps the full size, otherwise it is sampled down towards width.
	 */
	public static Bitmap downloadImage(String url, boolean bOrignal, int width) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// The connection uses the url after Constant.serverUrl, while the saved file is named
			// from the url as given.
			conn = (HttpURLConnection) new URL(Constant.serverUrl(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(CONNECT_TIMEOUT);
			// Any reply other than 200 returns null, and nothing is saved.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			byte[] data = readBytes(in);
			// The bytes are written to disk before decoding, and saveFile only logs its own
			// errors, so a failed save still lets the bitmap be returned.
			saveFile(url, data);
			// When bOrignal is true, width 0 is passed, which decodeBytes treats as no sampling.
			return decodeBytes(data, bOrignal ? 0 : width);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Errors while closing the stream are ignored so that disconnect still runs.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void saveFile(String url, byte[] data) {
		FileOutputStream out = null;
		try {
			File dir = new File(Constant.PIC_PATH_STR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Overwrites any existing file with the same name.
			out = new FileOutputStream(new File(dir, EncryptDecrypt.encrypt(url)));
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static Bitmap byteArrayToBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 圆角, color is the paint the corners are cut with */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels, int color) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent, so only the rounded shape is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was painted, so the cut
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 加边框: a frame of padding pixels in bgColor around the bitmap, outlined by a line of
	 * lineWidth pixels in lineColor.
	 */
	public static Bitmap toBorder(Bitmap bitmap, int padding, int bgColor,
			int lineWidth, int lineColor) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth() + padding * 2;
		int h = bitmap.getHeight() + padding * 2;
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawColor(bgColor);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		paint.setColor(lineColor);
		// A stroke is centred on its path, so insetting by half the width keeps the whole line
		// inside the bitmap; with lineWidth 4 the rectangle runs from (2,2) to (w-2,h-2).
		float half = lineWidth / 2f;
		canvas.drawRect(half, half, w - half, h - half, paint);
		// The image is drawn last, so it covers the inner part of the line wherever padding is
		// smaller than lineWidth.
		canvas.drawBitmap(bitmap, padding, padding, null);
		return output;
	}

	/** 居中裁剪到宽高比例后缩放到 width x height */
	public static Bitmap clipBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		// Starts from the full width and derives the matching height; if that height is too tall,
		// the height is fixed instead. For 400x300 cropped to 100x100, ch = 400 is too tall, so ch
		// = 300 and cw = 300, cutting 50 pixels from each side.
		int cw = bw;
		int ch = bw * height / width;
		if (ch > bh) {
			ch = bh;
			cw = bh * width / height;
		}
		Bitmap clip = Bitmap.createBitmap(bitmap, (bw - cw) / 2, (bh - ch) / 2,
				Math.max(1, cw), Math.max(1, ch));
		return resizeBitmap(clip, width, height);
	}

	/** 从文件读取缩略图, sampled down towards width (0: full size) */
	public static Bitmap createImageThumbnail(String filePath, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With width 0 the options stay at their defaults, and the file is decoded at full size in
		// one pass.
		if (width > 0) {
			// The first pass only reads the image size into outWidth and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inSampleSize = sampleSize(options.outWidth, width);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static Bitmap decodeBytes(byte[] data, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = sampleSize(options.outWidth, width);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static int sampleSize(int srcWidth, int width) {
		int sample = 1;
		// Doubles the sample while the halved width still reaches the target, so the decoded width
		// stays at or above width. For 1000 pixels wide and a target of 300: 1000/2 = 500 ≥ 300
		// gives 2, then 1000/4 = 250 < 300 stops, so the image decodes 500 pixels wide.
		while (srcWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		return sample;
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[Constant.IO_BUF_SIZE];
		int len;
		// Reads until read returns -1; the whole body is held in memory.
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return bos.toByteArray();
	}
}
