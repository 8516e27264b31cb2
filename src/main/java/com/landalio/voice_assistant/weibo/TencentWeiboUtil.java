/*
 * Moves one account's credentials between the preference store and BlogConfig's static fields,
 * which the posting code reads, through a single shared helper whose context is swapped on every
 * getInstance call. Authorization is a two-step exchange: auth clears the open id and key and
 * remembers the listener, something then sets BlogConfig.OPEN_ID, and webAuthOnResult turns that
 * id into a token through WeiboCloud, saves it with an absolute expiry and calls the listener
 * once. initTencentWeibo reads the saved values back, and logout blanks them. Posting without a
 * picture sends the token and open id held in BlogConfig at the moment of the call, so one of the
 * loading paths must have run first.
 */
package com.landalio.voice_assistant.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.landalio.voice_assistant.data.ShareToTencentBlog;
import com.landalio.voice_assistant.sync.sina.Token;
import com.landalio.voice_assistant.user.TencentWebViewActivity;
import com.landalio.voice_assistant.utils.BlogConfig;
import com.weibo.stub.WeiboCloud;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The Tencent account: authorization through TencentWebViewActivity (request code 103, answered
 * by webAuthOnResult), sign-out and posting. The token is stored under TX_ACCESS_TOKEN with its
 * end time, open id and open key, and loaded into BlogConfig for the posting code; an empty token
 * means unbound. A post with a picture goes out through service.MyService (ShareToTencentBlog).
 */
public class TencentWeiboUtil {

	/**
	 * All four values are stored as strings; the expiry is epoch milliseconds, which
	 * initTencentWeibo parses back into a long.
	 */
	private static final String KEY_TOKEN = "TX_ACCESS_TOKEN";
	private static final String KEY_EXPIRES_TIME = "TX_EXPIRES_TIME";
	private static final String KEY_OPEN_ID = "TX_OPEN_ID";
	private static final String KEY_OPEN_KEY = "TX_OPEN_KEY";
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String REDIRECT_URI = "http://www.app.example";
	private static final String T_ADD_URL = "https://open.t.qq.com/api/t/add";
	/**
	 * Passed to startActivityForResult in auth, so the host activity's onActivityResult can tell
	 * the authorization page's answer apart from other results.
	 */
	private static final int WEB_AUTH_REQUEST_CODE = 103;

	/**
	 * Created lazily under the class lock in getInstance, so every caller shares one instance and
	 * one pending mAuthListener.
	 */
	private static TencentWeiboUtil sInstance = null;
	private Context mContext;
	/**
	 * The listener of the authorization in progress; it is cleared before being called, so it
	 * fires at most once per auth.
	 */
	private WeiboListener mAuthListener = null;

	private TencentWeiboUtil() {
	}

	/** The context is replaced on each call, so authorization starts from the latest screen. */
	public static synchronized TencentWeiboUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TencentWeiboUtil();
		}
		sInstance.mContext = context;
		return sInstance;
	}

	/** Reports through init(boolean) whether a stored, unexpired token is there, and loads it into BlogConfig. */
	public void initTencentWeibo(WeiboListener listener) {
		PreferenceUtil pref = PreferenceUtil.getInstance(mContext);
		String token = pref.getString(KEY_TOKEN, "");
		long expiresTime;
		try {
			// A missing expiry reads as "0" and a malformed one falls to 0; both count as expired
			// in the check below.
			expiresTime = Long.parseLong(pref.getString(KEY_EXPIRES_TIME, "0"));
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
		// Compared with wall-clock milliseconds, so a token is treated as valid only until the
		// stored deadline; an empty token fails even with a future expiry.
		if (TextUtils.isEmpty(token) || System.currentTimeMillis() > expiresTime) {
			// On this path BlogConfig's fields are left as they were.
			listener.init(false);
		} else {
			BlogConfig.TOKEN_STR = token;
			BlogConfig.OPEN_ID = pref.getString(KEY_OPEN_ID, "");
			BlogConfig.OPEN_KEY = pref.getString(KEY_OPEN_KEY, "");
			listener.init(true);
		}
	}

	/**
	 * Opens the authorization page; the answer comes to webAuthOnResult. Without an Activity to
	 * start the page from, onResult is called at once (nothing is authorized).
	 */
	public void auth(WeiboListener listener) {
		mAuthListener = listener;
		// Clearing these first means webAuthOnResult stores nothing unless the open id is set
		// again during this authorization, so an id left from an earlier attempt is not reused.
		BlogConfig.OPEN_ID = "";
		BlogConfig.OPEN_KEY = "";
		String url = null;
		try {
			// A failure to build the URL is handled like a missing URL: the listener is answered
			// at once.
			url = WeiboCloud.tencentAuthorizeUrl(CLIENT_ID, REDIRECT_URI);
		} catch (IOException e) {
			url = null;
		}
		// startActivityForResult needs an Activity, so an application or service context also
		// takes the else branch.
		if (url != null && mContext instanceof Activity) {
			Intent intent = new Intent(mContext, TencentWebViewActivity.class);
			intent.putExtra("url", url);
			((Activity) mContext).startActivityForResult(intent, WEB_AUTH_REQUEST_CODE);
		} else {
			// The open id was just cleared, so this call saves nothing and only calls the
			// listener's onResult.
			webAuthOnResult();
		}
	}

	/**
	 * The authorization page has closed. When it gave an open id (kept in BlogConfig), the token
	 * granted to it is stored; then the pending listener's onResult is called.
	 */
	public void webAuthOnResult() {
		if (!TextUtils.isEmpty(BlogConfig.OPEN_ID)) {
			// A null grant leaves the saved account unchanged, but the listener below is still
			// called.
			String grant = WeiboCloud.tencentToken(BlogConfig.OPEN_ID);
			if (grant != null) {
				Token token = new Token(grant);
				PreferenceUtil pref = PreferenceUtil.getInstance(mContext);
				pref.saveString(KEY_TOKEN, token.getToken());
				// expires_in is in seconds and becomes an absolute deadline: with the clock at
				// 1,000,000 ms and expires_in 3600, "4600000" is stored.
				pref.saveString(KEY_EXPIRES_TIME,
						String.valueOf(System.currentTimeMillis() + token.getExpiresIn() * 1000));
				// The open id and key saved here are the ones placed in BlogConfig during the
				// authorization.
				pref.saveString(KEY_OPEN_ID, BlogConfig.OPEN_ID);
				pref.saveString(KEY_OPEN_KEY, BlogConfig.OPEN_KEY);
				BlogConfig.TOKEN_STR = token.getToken();
			}
		}
		if (mAuthListener != null) {
			// The field is copied and cleared before the call, so a listener that starts a new
			// auth from onResult keeps its new listener.
			WeiboListener listener = mAuthListener;
			mAuthListener = null;
			listener.onResult();
		}
	}

	/** Forgets the stored account. */
	public void logout(WeiboListener listener) {
		PreferenceUtil pref = PreferenceUtil.getInstance(mContext);
		// An empty token and an expiry of "0" make initTencentWeibo report false.
		// BlogConfig.OPEN_ID and OPEN_KEY are not touched here.
		pref.saveString(KEY_TOKEN, "");
		pref.saveString(KEY_EXPIRES_TIME, "0");
		pref.saveString(KEY_OPEN_ID, "");
		pref.saveString(KEY_OPEN_KEY, "");
		BlogConfig.TOKEN_STR = "";
		listener.onResult();
	}

	/**
	 * Posts content; coordinates of 0 are left out. With a picture URL the post goes through
	 * service.MyService, otherwise it is sent on a worker thread. The result reaches the listener.
	 */
	public void addWeibo(final String content, long longitude, long latitude, int syncflag,
			int compatibleflag, String picUrl, final WeiboUpdataListener listener) {
		// Only both coordinates at zero mean "no location"; longitude 0 with latitude 30 still
		// sends both values.
		boolean hasLocation = longitude != 0 || latitude != 0;
		if (!TextUtils.isEmpty(picUrl)) {
			// The picture path returns here, so the form fields and worker thread below are used
			// only for text posts.
			new ShareToTencentBlog(mContext).sendBlog(content, picUrl, hasLocation, listener);
			return;
		}
		// Form fields of the request. access_token and openid are read from BlogConfig now, not
		// when the thread runs.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("format", "json");
		params.put("content", content);
		params.put("clientip", BlogConfig.WIFI_IP);
		if (hasLocation) {
			params.put("longitude", String.valueOf(longitude));
			params.put("latitude", String.valueOf(latitude));
		}
		params.put("syncflag", String.valueOf(syncflag));
		params.put("compatibleflag", String.valueOf(compatibleflag));
		params.put("oauth_consumer_key", CLIENT_ID);
		// OAuth 2 fields identifying the client, with CLIENT_ID as the consumer key.
		params.put("oauth_version", "2.a");
		params.put("scope", "all");
		params.put("access_token", BlogConfig.TOKEN_STR);
		params.put("openid", BlogConfig.OPEN_ID);
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// Success needs both errcode 0 and msg "ok"; a reply that is not JSON, or
					// lacks either field, ends in the catch as a failure.
					JSONObject reply = new JSONObject(WeiboCloud.tencentRequest(T_ADD_URL, params));
					ok = reply.getInt("errcode") == 0 && "ok".equals(reply.getString("msg"));
				} catch (Exception e) {
					ok = false;
				}
				// The listener is called on this worker thread, not the main thread, so UI work in
				// it must be posted back.
				if (ok) {
					listener.onSuccess();
				} else {
					listener.onFailure();
				}
			}
		}.start();
	}
}
