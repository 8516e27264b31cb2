/*
 * sendBlog starts a chain that runs entirely on callbacks: an afinal download, then a bind to
 * MyService, then a Handler message from the service. Every failure path ends in
 * mListener.onFailure and the success path in onSuccess. The listener and mBound are the state the
 * steps share. Each sendBlog replaces mListener, so if two sends overlap, both report to the later
 * listener.
 */
package com.landalio.voice_assistant.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.landalio.voice_assistant.service.MyService;
import com.landalio.voice_assistant.utils.Constant;
import com.landalio.voice_assistant.weibo.WeiboUpdataListener;
import com.weibo.stub.WeiboCloud;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.IOException;

/**
 * A Tencent weibo post with a picture: the picture is fetched into the cache folder, then
 * service.MyService is bound with its sendLandalioBlog action and sends the multipart post. The
 * result (MyService's success code or 2222) reaches the listener on the main thread, and the
 * service is unbound then.
 */
public class ShareToTencentBlog {

	/**
	 * Any message with another what counts as failure, including the 0 sent below when the binder
	 * is not MyService's.
	 */
	private static final int SEND_SUCCESS_MSG = 1;

	private Context mContext;
	private WeiboUpdataListener mListener;
	private boolean mBound = false;

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whatever thread posts
	 * the message. Unbinding comes first, so the connection is released before the listener
	 * reacts.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			unBindService();
			if (msg.what == SEND_SUCCESS_MSG) {
				mListener.onSuccess();
			} else {
				mListener.onFailure();
			}
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A binder of any other type gets no handler or data. Failing through mHandler also
			// unbinds the connection.
			if (service instanceof MyService.LocalBinder) {
				MyService myService = ((MyService.LocalBinder) service).getService();
				myService.setHandlerAndMsg(mHandler, SEND_SUCCESS_MSG);
				myService.bindDataToService();
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the flag here makes a later unBindService do nothing.
			mBound = false;
		}
	};

	public ShareToTencentBlog(Context context) {
		// Holding the application context keeps this object from keeping an Activity alive while a
		// send is in progress.
		mContext = context.getApplicationContext();
	}

	public void sendBlog(final String content, String picUrl, final boolean bShowLocation,
			WeiboUpdataListener listener) {
		mListener = listener;
		// The cache file is named after picUrl's hash, so the same url always maps to the same
		// file. Math.abs removes the sign from every hash except Integer.MIN_VALUE, which stays
		// negative and only puts a minus into the name. A null picUrl throws here before any
		// download starts.
		File pic = new File(mContext.getCacheDir(), "tencent_pic_" + Math.abs(picUrl.hashCode()));
		new FinalHttp().download(Constant.serverUrl(picUrl), pic.getAbsolutePath(),
				new AjaxCallBack<File>() {
					@Override
					public void onSuccess(File file) {
						// Binding starts only after the picture is fully on disk, so the service
						// receives a path to a complete file.
						bindService(content, file.getAbsolutePath(), bShowLocation);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						mListener.onFailure();
					}
				});
	}

	/**
	 * Gets the upload url first. An IOException reports failure and returns before any bind, so
	 * there is nothing to unbind. The post's content, picture path, url and location flag travel
	 * as intent extras under those names.
	 */
	private void bindService(String content, String picPath, boolean bShowLocation) {
		String url;
		try {
			url = WeiboCloud.tencentPicUrl();
		} catch (IOException e) {
			mListener.onFailure();
			return;
		}
		Intent intent = new Intent(mContext, MyService.class);
		intent.setAction(MyService.MYSERVICE_SEND_LANDALIO_BLOG_ACTION);
		intent.putExtra("content", content);
		intent.putExtra("picPath", picPath);
		intent.putExtra("url", url);
		intent.putExtra("bShowLocation", bShowLocation);
		// Context.bindService returns false when the service cannot be bound. No connection
		// callback will come then, so failure has to be reported here.
		mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		if (!mBound) {
			mListener.onFailure();
		}
	}

	/**
	 * The flag is cleared before unbindService, so a repeated call, or a call made before any
	 * bind, does nothing.
	 */
	public void unBindService() {
		if (mBound) {
			mBound = false;
			mContext.unbindService(mConnection);
		}
	}
}
