package io.vov.vitamio.demo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.landalio.voice_assistant.utils.Constant;

/**
 * Stand-in for the Vitamio library's video player screen: plays the Uri given as the Intent's data
 * in Android's own VideoView, with playback controls (the app's backend address is mapped through
 * Constant.serverUrl, like every other fetch).
 */
public class VideoViewDemo extends Activity
{
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		mVideoView.setMediaController(new MediaController(this));
		if (getIntent().getData() != null)
		{
			mVideoView.setVideoURI(Uri.parse(Constant.serverUrl(getIntent().getData().toString())));
			mVideoView.requestFocus();
			mVideoView.start();
		}
	}

	@Override
	protected void onDestroy()
	{
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
