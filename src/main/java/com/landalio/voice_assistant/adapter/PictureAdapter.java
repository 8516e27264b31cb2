/*
 * Builds one grid cell per TootListData item: an image loaded asynchronously from
 * Constant.URL_IMAGE followed by the item's image URL, shown with the item's name. Cells are
 * cached by position and the convertView passed in is ignored, so the data list and the cache have
 * to be replaced together through setView_ArrayList.
 */
package com.landalio.voice_assistant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.TootListData;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.views.AsyncLoadImageView;
import com.landalio.voice_assistant.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each position is inflated once and kept in viewSparseArray, which setView_ArrayList clears. The
 * count comes from myArrayList, not from the list given to super.
 */
public class PictureAdapter extends ArrayAdapter<TootListData>{
	private List<TootListData> myArrayList = null;
	private boolean isFull = false;
	private SparseArray<View> viewSparseArray = new SparseArray<View>();
	private Context context;
	private LayoutInflater inflater;
	private MyGridView adapterParent;

	public PictureAdapter(Context context, int textViewResourceId,
			ArrayList<TootListData> objects , boolean isfull) {
		// super gets the same list, but inherited methods such as getItem keep reading it even
		// after setView_ArrayList swaps myArrayList.
		super(context, textViewResourceId, objects);
		myArrayList = objects;
		this.context = context;
		isFull = isfull;
		inflater = LayoutInflater.from(context);
	}
	@SuppressLint("UseSparseArrays")
	public PictureAdapter(Context context, int textViewResourceId,List<TootListData> objects) {
		super(context, textViewResourceId, objects);
		this.myArrayList = objects;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<TootListData> getView_ArrayList() {
		return myArrayList;
	}

	public void setView_ArrayList(List<TootListData> myArrayList) {
		this.myArrayList = myArrayList;
		// Clearing the cache forces every position to be rebuilt from the new list. Without it,
		// old cells would keep showing at the same positions.
		viewSparseArray.clear();
	}
	
	public void setAdatpterParent(MyGridView adatpterParent){
		this.adapterParent = adatpterParent;
	}
	
	/**
	 * Returns the same list as getView_ArrayList.
	 */
	public List<TootListData> getArrayList(){
		return myArrayList;
	}

	public int getCount() {
		return (myArrayList != null) ? myArrayList.size() : 0;
	}

	public View getView(final int position, View convertView,ViewGroup viewGroup) {

		// The view passed in is replaced by the cached one, or by null when this position has not
		// been built yet.
		convertView = viewSparseArray.get(position);
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			
			convertView = inflater.inflate(
					R.layout.picture_item, null);
			viewHolder.ivPhoto = (AsyncLoadImageView) convertView
					.findViewById(R.id.pictureView);
			
			viewHolder.pictureName = (TextView)convertView.findViewById(R.id.pictureName);
			
	   		viewHolder.ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
	   		
			convertView.setTag(viewHolder);
			// Data is bound only when the cell is created. Later changes to the item at this
			// position appear only after the cache is cleared.
			final TootListData obj = myArrayList.get(position);
			viewHolder.ivPhoto.setmFadeInBitmap(true);
			
	   		
	   	 	// The pixel size comes from the view_re_size_nineteen_ll dimension, cast to int so any
	   	 	// fraction is dropped.
	   	 	viewHolder.ivPhoto.setImage(Constant.URL_IMAGE+obj.getImageurl(),
					(int)context.getResources().getDimension(R.dimen.view_re_size_nineteen_ll), AsyncLoadImageView.ASY_BORDER_CLIP);
			
			System.out.println("postion = " + position + "url = " + Constant.URL_IMAGE+obj.getImageurl());
			
			viewHolder.pictureName.setText(obj.getName());
	   		// Cached so that later calls for this position return this same view without inflating
	   		// again.
	   		viewSparseArray.put(position,convertView);
		}
		return convertView;
	}

	private final class ViewHolder {
		AsyncLoadImageView ivPhoto;
		TextView pictureName;
	}
	
	
}
