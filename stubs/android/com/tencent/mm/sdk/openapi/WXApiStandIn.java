package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat app behind the WeChat SDK's IWXAPI. It counts as installed and new
 * enough for timeline sharing. sendReq takes a text message the way the WeChat app does: it keeps
 * the request (read back with getSentRequests) and answers ERR_OK by starting the calling app's
 * <package>.wxapi.WXEntryActivity with the answer in the intent, where handleIntent delivers it to
 * onResp. A message without text is refused (sendReq returns false, nothing is started).
 */
public class WXApiStandIn implements IWXAPI {

	/** Lowest version that shares to the timeline; this stand-in reports it. */
	private static final int TIMELINE_SUPPORTED_SDK = 553779201;
	private static final String EXTRA_ERR_CODE = "wxstandin_errcode";
	private static final String EXTRA_TRANSACTION = "wxstandin_transaction";

	private static final List<BaseReq> sSent = new ArrayList<BaseReq>();

	private final Context mContext;
	private String mAppId;

	WXApiStandIn(Context context, String appId) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mAppId = appId;
	}

	/** The requests the WeChat stand-in accepted, oldest first. */
	public static synchronized List<BaseReq> getSentRequests() {
		return new ArrayList<BaseReq>(sSent);
	}

	public static synchronized void clearSentRequests() {
		sSent.clear();
	}

	@Override
	public boolean registerApp(String appId) {
		mAppId = appId;
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return TIMELINE_SUPPORTED_SDK;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof SendMessageToWX.Req) || mAppId == null) {
			return false;
		}
		WXMediaMessage message = ((SendMessageToWX.Req) req).message;
		if (message == null || !(message.mediaObject instanceof WXTextObject)
				|| TextUtils.isEmpty(((WXTextObject) message.mediaObject).text)) {
			return false;
		}
		synchronized (WXApiStandIn.class) {
			sSent.add(req);
		}
		String pkg = mContext.getPackageName();
		Intent answer = new Intent();
		answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
		answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		answer.putExtra(EXTRA_TRANSACTION, req.transaction);
		mContext.startActivity(answer);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}
}
