/*
 * One page of the image viewer. newInstance stores the image address in the fragment arguments and
 * onCreate reads it back. onCreateView builds a full-size ImageView. onActivityCreated asks the
 * host's shared ImageFetcher to load into that view and routes clicks to the host. onDestroyView
 * clears the drawable so the view no longer holds the bitmap.
 */
package com.landalio.voice_assistant.picture.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landalio.voice_assistant.picture.util.ImageFetcher;

/**
 * 图片浏览页中的一页：用所在 ImageDetailActivity 的 ImageFetcher 显示一张图片。
 * 点击图片交给所在的Activity处理（显示/隐藏标题栏）。
 */
public class ImageDetailFragment extends Fragment {

	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private String mImageUrl;
	private ImageView mImageView;

	/**
	 * Passing the address through arguments lets the system rebuild the fragment with the same
	 * image when it is recreated.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		return f;
	}

	/**
	 * The empty public constructor is required for the system to re-create the fragment.
	 */
	public ImageDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when there are no arguments; loadImage then returns without loading anything.
		mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageView = new ImageView(getActivity());
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return mImageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits until now because the fetcher belongs to the host activity. Without an
		// ImageDetailActivity host nothing is loaded.
		if (getActivity() instanceof ImageDetailActivity) {
			ImageFetcher imageFetcher = ((ImageDetailActivity) getActivity()).getImageFetcher();
			imageFetcher.loadImage(mImageUrl, mImageView);
		}
		if (getActivity() instanceof View.OnClickListener) {
			mImageView.setOnClickListener((View.OnClickListener) getActivity());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the drawable releases the view's reference to the bitmap, which may also sit in
		// the memory cache.
		if (mImageView != null) {
			mImageView.setImageDrawable(null);
		}
	}
}
