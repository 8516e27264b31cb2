/*
 * Static helpers shared across screens: showing and hiding the soft keyboard, caching and checking
 * radio buttons, converting between dp and px, counting a 140-unit text limit, launching web and
 * video intents, preparing playback, and finding audio in MediaStore. Two static fields hold state
 * between calls: aUrl keeps the last played path and mapRadioButton keeps buttons for later
 * checking. Playback helpers first confirm the Vitamio libraries through LibsChecker and do
 * nothing if that fails. The MediaStore helpers both query every external audio row and copy title
 * and artist into a MusicData.
 */
package com.landalio.voice_assistant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.data.MusicData;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.demo.VideoViewDemo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 此类中放置一些全局使用的工具方法
 */

public class ToolsUtil {
	/**
	 * Set by playMusic to the last non-empty path it received; playMusicForUri leaves it
	 * unchanged.
	 */
	public static String aUrl;

	/**
	 * Maps a view id to the RadioButton stored by setRadioButton, so setRadioButtonCheck can reach
	 * it later without an Activity lookup.
	 */
	private static Map<Integer, Object> mapRadioButton = new HashMap<Integer, Object>();

	/**
	 * Copies in 1024-byte chunks until read returns -1; any exception ends the copy silently, and
	 * neither stream is closed here, so the caller owns both.
	 */
	public static void CopyStream(final InputStream is, final OutputStream os) {
		try {
			byte[] bytes = new byte[1024];
			int count;
			while ((count = is.read(bytes, 0, 1024)) != -1) {
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}

	}

	// 延迟200毫秒后弹出软键盘
	public static void popSoftInput(final Context context) {
		// The keyboard is toggled 200 ms later, on the Timer's own thread rather than the
		// caller's; the Timer then ends that thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// 弹出软键盘
				InputMethodManager mgr = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		};

		timer.schedule(task, 200);
	}

	// 隐藏软键盘
	public static void hideSoftInput(final Context context, Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if (activity.getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@SuppressWarnings("deprecation")
	private static void setRadioButton(Activity activity, int resid,
			int textResId, Drawable drawabletop, int backgroundResId,
			View.OnClickListener onClickListener) {
		// Only the top drawable is set, and a zero background id keeps the current background.
		// The map keeps the first button stored per id, and later calls do not replace it.
		RadioButton rb = (RadioButton) activity.findViewById(resid);
		rb.setCompoundDrawablesWithIntrinsicBounds(null, drawabletop, null, null);
		rb.setText(textResId);
		rb.setOnClickListener(onClickListener);

		if (backgroundResId != 0) {
			rb.setBackgroundResource(backgroundResId);
		}
		if (!mapRadioButton.containsKey(resid)) {
			mapRadioButton.put(resid, rb);
		}

	}

	/**
	 * Only ids already stored by setRadioButton are affected; an unknown id is ignored, and the
	 * activity argument is not used.
	 */
	public static void setRadioButtonCheck(Activity activity, int resid,
			boolean isCheck) {
		RadioButton rb = (RadioButton) mapRadioButton.get(resid);
		if (rb != null) {
			rb.setChecked(isCheck);
		}

	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5
		// + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	// 初始化EditText内容改变的监听
	public static void initEditTextWatcher(final EditText eText,
			final TextView numText, final Context context) {
		eText.addTextChangedListener(new TextWatcher() {
			int editStart = 0;
			int editEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts in units where each non-ASCII char is one unit and each ASCII char or
				// space/tab is half a unit, rounded up; for "ab c" that is ceil((3 + 1) / 2) = 2
				// units, so 138 remain.
				final int charMaxNum = 140;
				int len = s.length();
				int chCount = 0;
				int enCount = 0;
				int spCount = 0;
				int remain = charMaxNum;
				editStart = eText.getSelectionStart();
				editEnd = eText.getSelectionEnd();
				for (int i = 0; i < len; i++) {
					int cha = s.charAt(i);
					if (cha == ' ' || cha == '\t') {
						spCount++;
					} else if (cha > 0 && cha < 128) {
						enCount++;
					} else {
						chCount++;
					}
				}

				// Text made only of spaces and tabs leaves remain at 140, so whitespace alone
				// never uses up the limit.
				if (enCount != 0 || chCount != 0) {
					remain = remain
							- chCount
							- (int) Math.ceil(((double) (spCount + enCount) / 2));
				}
				int wordCount = charMaxNum - remain;// 总字数，len用不了
				numText.setText(remain
						+ context.getResources().getString(R.string.word_str));

				// Over 140 units, the text from one char before the cursor up to the selection end
				// is removed and the cursor moves to the end; at exactly 140 the counter turns
				// red, and below it stays black.
				if (wordCount > charMaxNum) {
					s.delete(editStart - 1, editEnd);
					eText.setText(s);
					eText.setSelection(s.length());
					numText.setTextColor(Color.RED);
				} else if (wordCount == charMaxNum) {
					numText.setTextColor(Color.RED);
				} else
					numText.setTextColor(Color.BLACK);
			}
		});

	}

	public static void jumpToWeb(String url, Activity activity) {
		Intent mIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		activity.startActivity(mIntent);
	}

	public static void startPlayerVidio(String srcPath, Activity context) {
		Intent i = new Intent(context, VideoViewDemo.class);
		i.setData(Uri.parse(srcPath));
		context.startActivity(i);
	}

	public static void playMusic(String srcPath, final Activity activity,
			final MusicService mMusicService) {
		// Returns before touching the player when the decoder libraries are not ready; an empty
		// path also leaves the player and aUrl unchanged.
		if (!LibsChecker.checkVitamioLibs(activity, R.string.init_decoders,
				R.raw.libarm))
			return;
		if (!TextUtils.isEmpty(srcPath)) {
			aUrl = srcPath;
			mMusicService.setVideoPath(srcPath);
			mMusicService.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
			mMusicService
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Runs once the player is prepared, so subtitles are enabled only
							// after loading.
							mMusicService.setSubShown(true);
						}
					});
		}

	}

	public static void playMusicForUri(Uri srcPath, final Activity activity,
			final MusicService mMusicService) {
		// Same setup as playMusic but from a Uri, with no empty check and no update to aUrl.
		if (LibsChecker.checkVitamioLibs(activity, R.string.init_decoders,
				R.raw.libarm)) {
			mMusicService.setVideoURI(srcPath);
			mMusicService.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
			mMusicService
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mMusicService.setSubShown(true);
						}
					});
		}

	}

	public static int getRandom(int cursorCount) {
		// Math.random() is in [0, 1), so the result is in 0 to cursorCount - 1; with 5 rows, 0.99
		// gives (int) 4.95 = 4.
		return (int) (Math.random() * cursorCount);
	}

	public static MusicData getRandomMusicUri(Context context) {
		MusicData musicData = new MusicData();
		Cursor cursor = null;
		try {
			// Projection order sets the column indexes used below: 0 is title, 2 is artist, 3 is
			// _ID.
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.DURATION,
							MediaStore.Audio.Media.ARTIST,
							MediaStore.Audio.Media._ID,
							MediaStore.Audio.Media.DISPLAY_NAME }, null, null,
					null);
			int cursorCount = cursor.getCount();
			// With no rows, or on any exception, the MusicData comes back empty rather than null.
			if (cursorCount > 0) {
				int[] audioIds = new int[cursorCount];
				cursor.moveToFirst();
				for (int row = 0; row < cursorCount; row++) {
					audioIds[row] = cursor.getInt(3);
					cursor.moveToNext();
				}
				int randomRow = getRandom(cursorCount);
				musicData
						.setUri(Uri.withAppendedPath(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								audioIds[randomRow] + ""));
				// The cursor is moved back to the chosen row so title and artist match the id used
				// for the Uri.
				cursor.moveToPosition(randomRow);
				musicData.setName(cursor.getString(0));
				musicData.setSinger(cursor.getString(2));
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return musicData;
	}

	public static MusicData getMusicUriFromName(Context context,
			String musicName) {
		// Returns null for an empty name, for no matching title, or when the query throws.
		MusicData musicData = null;
		if (TextUtils.isEmpty(musicName)) {
			return musicData;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.DURATION,
							MediaStore.Audio.Media.ARTIST,
							MediaStore.Audio.Media._ID,
							MediaStore.Audio.Media.DISPLAY_NAME }, null, null,
					null);
			int cursorCount = cursor.getCount();
			if (cursorCount > 0) {
				int[] audioIds = new int[cursorCount];
				cursor.moveToFirst();
				int matchRow = -1;
				for (int row = 0; row < cursorCount; row++) {
					audioIds[row] = cursor.getInt(3);

					String name = cursor.getString(0);
					// Title match is exact and case-sensitive, and the loop keeps going, so with
					// duplicate titles the last matching row wins.
					if (musicName.equals(name)) {
						matchRow = row;
					}
					cursor.moveToNext();
				}

				if (matchRow != -1) {
					musicData = new MusicData();
					musicData
							.setUri(Uri
									.withAppendedPath(
											MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
											audioIds[matchRow] + ""));
					cursor.moveToPosition(matchRow);
					musicData.setName(cursor.getString(0));
					musicData.setSinger(cursor.getString(2));
				}
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return musicData;
	}

}
