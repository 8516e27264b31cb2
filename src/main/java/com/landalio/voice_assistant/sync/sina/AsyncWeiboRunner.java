package com.landalio.voice_assistant.sync.sina;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	private Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	/**
	 * Make a request to weibo server in a new thread.
	 * 
	 * @param context
	 *            Activity or Application context
	 * @param url
	 *            API URL
	 * @param params
	 *            Parameters need to pass to server
	 * @param httpMethod
	 *            http method
	 * @param listener
	 *            callback.
	 */
	public void request(final Context context, final String url,
			final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		// Callbacks run on this worker thread, not the UI thread. Only onComplete or onError is
		// invoked here.
		new Thread() {
			@Override
			public void run() {
				try {
					// The access token is read when the thread runs, not when request is called.
					String resp = mWeibo.request(context, url, params,
							httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp);
				} catch (WeiboException e) {
					listener.onError(e);

				}
			}
		}.start();
	}

	public interface RequestListener {

		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onError(WeiboException e);
	}

}
