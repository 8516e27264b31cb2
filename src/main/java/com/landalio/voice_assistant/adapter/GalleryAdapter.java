/*
 * Supplies one zoomable GalleryImageView per FlowTag in list. A new view first shows the scaled
 * placeholder, and asyImageloader then provides the image either straight away or later through a
 * callback. Either way the image is scaled to screenWidth, stored in bitmapSparseArray and shown,
 * and the view is kept in viewArray. Whether bitmapSparseArray holds a bitmap for a position
 * decides if getView returns the cached view or builds a new one. cleanUnUseBitmap and
 * recycleImage recycle bitmaps to free memory, which makes those positions rebuild.
 */
package com.landalio.voice_assistant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.FlowTag;
import com.landalio.voice_assistant.utils.AsyncImageLoader;
import com.landalio.voice_assistant.utils.BitmapUtil;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.views.GalleryImageView;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * 相册 适配器
 *
 */
public class GalleryAdapter extends BaseAdapter {
	
	URLConnection conn;
	URL url;
	private int[] mImages = null;
	private Context context = null;
	private int screenWidth;
	private int screenHeight;
	private List<FlowTag> list =null;
	private String user_photopath = null;
	private boolean unFull = false;
	/**
	 * Keyed by position and never cleared. An entry is replaced when its position is rebuilt.
	 */
	private SparseArray<View> viewArray = new SparseArray<View>();
	private SparseArray<Bitmap> bitmapSparseArray = new SparseArray<Bitmap>();
	BufferedInputStream bis = null;
	AsyncImageLoader asyImageloader;
	private Bitmap defaultBitmap;
    public static final int MSG_FAIL = 1;
    public static final int MSG_SUCCESS = 2;

	/**
	 * Creates the loader and the placeholder, which is scaled to a width by width square.
	 */
	public GalleryAdapter(Context context, int width, int height) {
		this.context = context;
		this.screenWidth = width;
		this.screenHeight = height;
		asyImageloader = new AsyncImageLoader();
		asyImageloader.setMaxWidth(width);
		// Always true in the constructor. This is the only place the placeholder is built, so
		// after recycleImage it stays null for this adapter.
		if(defaultBitmap == null){
			defaultBitmap = BitmapUtil.getBitMapFromID(context.getResources(), R.drawable.default_big);
			defaultBitmap = BitmapUtil.resizeBitmapR(defaultBitmap, width,width, true);
		}
	}
	
	public GalleryAdapter(Context context, int width, int height , List<FlowTag> list) {
		this(context, width, height);
		this.list = list;
	}

	public void setUnFullScreen(boolean unfull) {
		unFull = unfull;
	}
	
	public void setImages(int[] aImages) {
		this.mImages = aImages;
	}
	
	
	public void setList(List<FlowTag> list) {
		this.list = list;
	}
	
	/**
	 * The recycled bitmaps are dropped, so each position gets a new view the next time it is shown.
	 * The placeholder is dropped too, so views built afterwards show no placeholder.
	 */
	public void recycleImage()
	{
		for (int i = 0; i < bitmapSparseArray.size(); i++) {
			if(bitmapSparseArray.valueAt(i)!=null){
				bitmapSparseArray.valueAt(i).recycle();
			}
		}
		bitmapSparseArray.clear();
		if(defaultBitmap != null){
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
		
		System.gc();
	}

	/**
	 * Example: num 3 keeps positions 2, 3 and 4 and recycles every other stored bitmap. num 0
	 * keeps only 0 and 1, because the num > 0 test skips position -1.
	 */
	public void cleanUnUseBitmap(int num) {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			if (num == i || i == (num + 1)
					|| (num > 0 && i == (num - 1))) {
				continue;
			}

			if (bitmapSparseArray.get(i) != null) {
				Bitmap bitmap = bitmapSparseArray.get(i);
				bitmap.recycle();
				bitmapSparseArray.remove(i);
			}
		}
		System.gc();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GalleryImageView image;
		System.out.println("position = " + position + String.valueOf(bitmapSparseArray.get(position)));
		// A position whose image is still loading has no stored bitmap either, so asking for it
		// again builds another view and starts another load.
		if (bitmapSparseArray.get(position) == null) {
			image = new GalleryImageView(context, screenWidth, screenWidth, screenWidth,
					screenHeight);
			image.setId(position);
			image.setLayoutParams(new Gallery.LayoutParams(Constant.LAYOUT_PARAMS_MATCH,
					Constant.LAYOUT_PARAMS_MATCH));
			
			if(defaultBitmap!=null){
				image.setImageBitmap(defaultBitmap,true);
				image.zoomTo(image.getScaleRate(), screenWidth / 2, screenHeight / 2, 200);
			}
			final GalleryImageView view = image;
		// A non-null return means the image is already available and is handled below. Otherwise
		// the callback delivers it later.
		Bitmap ibitmap_whole = asyImageloader.loadImage(list.get(position).getFileName(), new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				if(imageBitmap!=null){
					Bitmap ibitmap_whole = BitmapUtil.zoomImgWith(imageBitmap, screenWidth);
					view.setImageHeight(ibitmap_whole.getHeight());
					// The callback stores the image under the captured position and shows it on
					// the captured view, even if that view is no longer displayed.
					bitmapSparseArray.put(position, ibitmap_whole);
					view.setImageBitmap(ibitmap_whole,false);
					view.zoomTo(view.getScaleRate(), screenWidth / 2, screenHeight / 2, 200);
				}
			}
		});
			
			
			if(ibitmap_whole!=null){
				Bitmap bitmap = BitmapUtil.zoomImgWith(ibitmap_whole,screenWidth);
				bitmapSparseArray.put(position, bitmap);

				image.setImageHeight(bitmap.getHeight());
				 image.setImageBitmap(bitmap,true);
				image.zoomTo(image.getScaleRate(), screenWidth / 2, screenHeight / 2, 200);
			}
			
			// The view is cached even before its image arrives.
			viewArray.put(position, image);
		} else {
			// convertView is never used: cached positions return their own view.
			image = (GalleryImageView) viewArray.get(position);
		}
		return image;
	}
}
