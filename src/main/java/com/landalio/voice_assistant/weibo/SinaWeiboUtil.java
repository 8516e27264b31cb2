/*
 * Keeps one instance holding the shared Weibo client and the latest context, and ties the client's
 * in-memory token to the two stored preference values. initSinaWeibo loads a saved, unexpired
 * token into the client; auth saves the token the client received; logout clears both only after
 * the service accepts end_session. update, upload and uploadPicUrl share post, which builds the
 * parameters and runs the request through AsyncWeiboRunner, turning success into onSuccess and any
 * I/O or service error into onFailure.
 */
package com.landalio.voice_assistant.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.landalio.voice_assistant.sync.sina.AsyncWeiboRunner;
import com.landalio.voice_assistant.sync.sina.DialogError;
import com.landalio.voice_assistant.sync.sina.Token;
import com.landalio.voice_assistant.sync.sina.Weibo;
import com.landalio.voice_assistant.sync.sina.WeiboDialogListener;
import com.landalio.voice_assistant.sync.sina.WeiboException;
import com.landalio.voice_assistant.sync.sina.WeiboParameters;

import java.io.IOException;

/**
 * The Sina account: authorization, sign-out and posting. The token is stored under
 * SINA_ACCESS_TOKEN (and its end time under SINA_EXPIRES_TIME); an empty token means unbound.
 * Post results reach the WeiboUpdataListener on a worker thread.
 */
public class SinaWeiboUtil {

	private static final String KEY_TOKEN = "SINA_ACCESS_TOKEN";
	private static final String KEY_EXPIRES_TIME = "SINA_EXPIRES_TIME";

	private static SinaWeiboUtil sInstance = null;
	private Context mContext;
	/**
	 * The client every method here works through; the token loaded or cleared on it is the one
	 * later requests use.
	 */
	private Weibo mWeibo = Weibo.getInstance();

	private SinaWeiboUtil() {
	}

	/** The context is replaced on each call, so authorization runs on the latest screen. */
	public static synchronized SinaWeiboUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SinaWeiboUtil();
		}
		sInstance.mContext = context;
		return sInstance;
	}

	/** Reports through init(boolean) whether a stored, unexpired token is there, and loads it. */
	public void initSinaWeibo(WeiboListener listener) {
		String token = PreferenceUtil.getInstance(mContext).getString(KEY_TOKEN, "");
		// A missing or unparsable end time reads as 0, which is always in the past, so the account
		// counts as unbound.
		long expiresTime = parseLong(PreferenceUtil.getInstance(mContext).getString(KEY_EXPIRES_TIME, "0"));
		// An expired token counts as missing but stays in storage.
		if (TextUtils.isEmpty(token) || System.currentTimeMillis() > expiresTime) {
			listener.init(false);
		} else {
			// expires_in is rebuilt in seconds from the stored end time: an end time 3,600,000 ms
			// after now gives expires_in=3600.
			mWeibo.setAccessToken(new Token("access_token=" + token + "&expires_in="
					+ (expiresTime - System.currentTimeMillis()) / 1000));
			listener.init(true);
		}
	}

	/** Authorizes, stores the token on success, then calls onResult whatever the outcome. */
	public void auth(final WeiboListener listener) {
		mWeibo.authorize(mContext, new WeiboDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				Token token = mWeibo.getAccessToken();
				// The end time is stored as an absolute time in milliseconds, now plus expires_in
				// seconds times 1000, so initSinaWeibo can compare it directly with
				// currentTimeMillis.
				saveToken(token.getToken(),
						String.valueOf(System.currentTimeMillis() + token.getExpiresIn() * 1000));
				// onResult carries no outcome, so a caller learns whether binding worked from the
				// stored token, for example through initSinaWeibo.
				listener.onResult();
			}

			@Override
			public void onError(DialogError e) {
				listener.onResult();
			}

			@Override
			public void onCancel() {
				listener.onResult();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				listener.onResult();
			}
		});
	}

	/** Hands an authorization result that came back to onActivityResult to the client. */
	public void authCallBack(int requestCode, int resultCode, Intent data) {
		mWeibo.authorizeCallBack(requestCode, resultCode, data);
	}

	/** Ends the session on the service; the stored token is cleared only when that succeeds. */
	public void logout(final WeiboListener listener) {
		new AsyncWeiboRunner(mWeibo).request(mContext, Weibo.SERVER + "account/end_session.json",
				new WeiboParameters(), "GET", new AsyncWeiboRunner.RequestListener() {
					@Override
					public void onComplete(String response) {
						// An empty token with end time "0" is exactly what initSinaWeibo reads as
						// unbound.
						saveToken("", "0");
						mWeibo.setAccessToken(null);
						listener.onResult();
					}

					@Override
					public void onIOException(IOException e) {
						// On failure both the stored token and the client's token stay, so the
						// account still counts as bound.
						listener.onResult();
					}

					@Override
					public void onError(WeiboException e) {
						listener.onResult();
					}
				});
	}

	/** Posts text; lat and lon are added only when not null. */
	public void update(String status, String lat, String lon, WeiboUpdataListener listener) {
		post("statuses/update.json", status, null, null, lat, lon, listener);
	}

	/** Posts text with a picture from a local file. */
	public void upload(String status, String picPath, String lat, String lon, WeiboUpdataListener listener) {
		post("statuses/upload.json", status, "pic", picPath, lat, lon, listener);
	}

	/** Posts text with a picture the service fetches from picUrl. */
	public void uploadPicUrl(String status, String picUrl, String lat, String lon, WeiboUpdataListener listener) {
		post("statuses/upload_url_text.json", status, "url", picUrl, lat, lon, listener);
	}

	private void post(String api, String status, String picKey, String picValue, String lat, String lon,
			final WeiboUpdataListener listener) {
		WeiboParameters params = new WeiboParameters();
		// The service's parameter name for longitude is "long", while lat keeps its own name.
		params.add("status", status);
		// picKey is null only for plain text updates; picValue is added as given.
		if (picKey != null) {
			params.add(picKey, picValue);
		}
		if (lat != null) {
			params.add("lat", lat);
		}
		if (lon != null) {
			params.add("long", lon);
		}
		new AsyncWeiboRunner(mWeibo).request(mContext, Weibo.SERVER + api, params, "POST",
				new AsyncWeiboRunner.RequestListener() {
					@Override
					public void onComplete(String response) {
						listener.onSuccess();
					}

					@Override
					public void onIOException(IOException e) {
						listener.onFailure();
					}

					@Override
					public void onError(WeiboException e) {
						listener.onFailure();
					}
				});
	}

	private void saveToken(String token, String expiresTime) {
		// Token and end time are saved as two separate commits.
		PreferenceUtil.getInstance(mContext).saveString(KEY_TOKEN, token);
		PreferenceUtil.getInstance(mContext).saveString(KEY_EXPIRES_TIME, expiresTime);
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
