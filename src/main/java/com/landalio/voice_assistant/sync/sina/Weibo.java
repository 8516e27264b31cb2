/*
 * Process-wide Sina Weibo client. authorize() gets a key=value result from WeiboCloud, splits it
 * into a Bundle and passes it to deliver(), which stores a Token and calls the listener.
 * authorizeCallBack() feeds the same deliver() from an activity result, using the listener kept
 * from the last authorize(). request() makes one call with the given token and turns error replies
 * into WeiboException.
 */
package com.landalio.voice_assistant.sync.sina;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.stub.WeiboCloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Sina Weibo client: holds the access token, runs the authorization and makes API calls. The
 * Sina service itself is reached through its stand-in (com.weibo.stub.WeiboCloud).
 */
public class Weibo {

	public static final String SERVER = "https://api.weibo.com/2/";
	private static final String APP_KEY = "YOUR_SINA_APP_KEY";

	private static Weibo sInstance = null;
	private Token mAccessToken = null;
	private WeiboDialogListener mAuthDialogListener = null;

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized Weibo getInstance() {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	public void setAccessToken(Token token) {
		mAccessToken = token;
	}

	public Token getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Asks the service for a token; the answer (access_token, expires_in, uid) reaches the
	 * listener's onComplete, or onError when it holds no token.
	 */
	public void authorize(Context context, WeiboDialogListener listener) {
		mAuthDialogListener = listener;
		Bundle values = new Bundle();
		String result = WeiboCloud.sinaAuthorize(APP_KEY);
		for (String pair : result.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' or with an empty key are skipped; a value keeps any later '='.
			if (eq > 0) {
				values.putString(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		deliver(values);
	}

	/** Result of an authorization that came back through onActivityResult. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Without an earlier authorize() there is no listener, so the result is ignored.
		if (mAuthDialogListener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			deliver(data.getExtras());
		} else {
			mAuthDialogListener.onCancel();
		}
	}

	private void deliver(Bundle values) {
		if (values.getString("access_token") != null) {
			// The token is rebuilt through Token's parser. A missing expires_in becomes the text
			// "null" and parses to 0.
			mAccessToken = new Token("access_token=" + values.getString("access_token")
					+ "&expires_in=" + values.getString("expires_in"));
			mAuthDialogListener.onComplete(values);
		} else {
			mAuthDialogListener.onError(new DialogError("no access_token in the authorization result"));
		}
	}

	/**
	 * Makes one API call and returns the service's JSON reply; a reply holding error_code is
	 * thrown as a WeiboException.
	 */
	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, Token token) throws WeiboException {
		// params must not be null; its map is copied before the call.
		String reply = WeiboCloud.sinaRequest(url, httpMethod, params.toMap(),
				token == null ? null : token.getToken());
		try {
			JSONObject json = new JSONObject(reply);
			// A reply that parses as a JSON object without error_code is returned unchanged.
			// {"error":"x","error_code":21} throws with message "x" and status 21.
			if (json.has("error_code")) {
				throw new WeiboException(json.optString("error"), json.getInt("error_code"));
			}
		} catch (JSONException e) {
			throw new WeiboException(reply, 0);
		}
		return reply;
	}
}
