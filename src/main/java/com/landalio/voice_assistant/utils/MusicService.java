/*
 * Plays one audio stream at a time behind the method names of a video view. Each setVideoURI
 * releases the current player, builds a new android MediaPlayer on the Constant.serverUrl address
 * and prepares it asynchronously. onPrepared then starts playback only if mStartWhenPrepared is
 * still set. Before preparation finishes, start, pause and stop only change that flag, so the last
 * of these calls decides whether playback begins.
 */
package com.landalio.voice_assistant.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Audio-only player with the calls of Vitamio's VideoView: setVideoURI / setVideoPath open the
 * source and it starts playing once prepared (unless paused or stopped before); stop releases the
 * player, leaving mMediaPlayer null. Playback is done by android.media.MediaPlayer; the listeners
 * are Vitamio's and receive a Vitamio MediaPlayer.
 */
public class MusicService {
	private static final String TAG = "MusicService";

	private Context mContext;
	/**
	 * Public, and null when no source is open or after stop, so outside code has to check it
	 * before use.
	 */
	public MediaPlayer mMediaPlayer = null;
	private Uri mUri;
	/**
	 * Guards start and pause, because MediaPlayer accepts them only once it is prepared.
	 */
	private boolean mPrepared = false;
	private boolean mStartWhenPrepared = false;
	/**
	 * Never opened; it is only handed to the listeners so they get the Vitamio type they expect.
	 */
	private final io.vov.vitamio.MediaPlayer mVitamioPlayer = new io.vov.vitamio.MediaPlayer();
	private io.vov.vitamio.MediaPlayer.OnPreparedListener mOnPreparedListener;
	private io.vov.vitamio.MediaPlayer.OnCompletionListener mOnCompletionListener;

	public MusicService(Context context) {
		mContext = context;
	}

	/**
	 * Plays a raw resource as a sound effect and returns its player (null when it can't be
	 * opened); the caller stops and releases it.
	 */
	public static MediaPlayer playSoundMagic(Context context, int rawId,
			MediaPlayer.OnCompletionListener listener, boolean loop) {
		// MediaPlayer.create returns a player that is already prepared, so start can be called at
		// once.
		MediaPlayer mp = MediaPlayer.create(context, rawId);
		if (mp == null) {
			return null;
		}
		mp.setLooping(loop);
		if (listener != null) {
			mp.setOnCompletionListener(listener);
		}
		mp.start();
		return mp;
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		// Opening a new source always asks for playback once it is prepared.
		mStartWhenPrepared = true;
		openAudio();
	}

	public Uri getAudioUri() {
		return mUri;
	}

	private void openAudio() {
		// Releases the previous player first, so its callbacks stop and only one stream plays.
		release();
		if (mUri == null) {
			return;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mVitamioPlayer);
				}
				if (mStartWhenPrepared) {
					mp.start();
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mStartWhenPrepared = false;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mVitamioPlayer);
				}
			}
		});
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The URI is rewritten through Constant.serverUrl, while getAudioUri still returns it
			// as it was given.
			mMediaPlayer.setDataSource(mContext, Uri.parse(Constant.serverUrl(mUri.toString())));
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// On failure the player is released, which leaves mMediaPlayer null; no listener is
			// told.
			Log.w(TAG, "Unable to open " + mUri, e);
			release();
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	public void setVideoQuality(int quality) {
		// Audio only: there is no picture whose quality could be chosen.
	}

	public void setSubShown(boolean shown) {
		// Audio only: there are no subtitles to show.
	}

	public void setOnPreparedListener(
			io.vov.vitamio.MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(
			io.vov.vitamio.MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void start() {
		mStartWhenPrepared = true;
		// Before preparation only the flag is set, and onPrepared starts playback later.
		if (mMediaPlayer != null && mPrepared) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		// Clearing the flag first means a player that is still preparing will not start; release
		// then discards it.
		mStartWhenPrepared = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
		release();
	}
}
