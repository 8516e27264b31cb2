package io.vov.vitamio;

/**
 * Stand-in for the Vitamio player library's MediaPlayer: only the quality constants and listener
 * interfaces the app uses. Playback itself is done by android.media.MediaPlayer
 * (utils.MusicService for audio, io.vov.vitamio.demo.VideoViewDemo for video); an instance of this
 * class is what those listeners receive.
 */
public class MediaPlayer
{
	public static final int VIDEOQUALITY_HIGH = 16;

	public interface OnPreparedListener
	{
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener
	{
		void onCompletion(MediaPlayer mp);
	}
}
