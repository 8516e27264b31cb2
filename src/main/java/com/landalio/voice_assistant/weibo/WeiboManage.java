/*
 * Wraps the Sina and Tencent Weibo helpers so a caller can authorize, post and log out, and turns
 * each outcome into an empty Handler message coded 5001 to 5006. The constructor stores the
 * context and handler and reads the saved tokens. Each auth and logout method hands its helper a
 * listener that refreshes the two auth flags, then sends the success or failure code. Results of
 * the auth activities must be passed through activityResult so the helpers can finish. Both
 * services share one handler and one post listener, so a message does not say which service sent
 * it.
 */
package com.landalio.voice_assistant.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

public class WeiboManage {
    /**
     * Static, so every instance sends to the handler passed to the most recently constructed
     * WeiboManage; it is null until a constructor runs.
     */
    private static Handler gHandler = null;
    /**
     * Codes sent as empty messages; each operation has a success code and a failure code one
     * higher.
     */
    public static final int WEIBO_PROCES_AUTH_SUCCESS       = 5001;
    public static final int WEIBO_PROCES_AUTH_FAILURE       = 5002;
    public static final int WEIBO_PROCES_UPDATA_SUCCESS     = 5003;
    public static final int WEIBO_PROCES_UPDATA_FAILURE     = 5004;
    public static final int WEIBO_PROCES_LOGINOUT_SUCCESS   = 5005;
    public static final int WEIBO_PROCES_LOGINOUT_FAILURE   = 5006;
    private Context mContext = null;
    /**
     * Set by refreshState from the init callbacks, or cleared there when both saved tokens are
     * empty; read after a refresh to choose between success and failure.
     */
    public boolean mIsAuthTX = false;
    public boolean mIsAuthSina = false;

    /**
     * Shared by Tencent and Sina posting, so the handler gets the same 5003 or 5004 whichever
     * service posted.
     */
    WeiboUpdataListener mUpdataListener = new WeiboUpdataListener() {
        @Override
        public void onSuccess() {
            gHandler.sendEmptyMessage(WEIBO_PROCES_UPDATA_SUCCESS);
        }

        @Override
        public void onFailure() {
            gHandler.sendEmptyMessage(WEIBO_PROCES_UPDATA_FAILURE);
        }
    };

    public WeiboManage(Context aContext, Handler aHandler) {
        mContext = aContext;
        gHandler = aHandler;
        refreshState();
    }

    public void WeiboLogoutTX() {
        TencentWeiboUtil.getInstance(mContext).logout(new WeiboListener() {
            @Override
            public void onResult() {
                refreshState();
                // Logout counts as successful when the Tencent flag is false after the refresh;
                // this check runs directly in the helper's callback instead of being posted to the
                // handler as auth results are.
                if (!mIsAuthTX) {
                    gHandler.sendEmptyMessage(WEIBO_PROCES_LOGINOUT_SUCCESS);
                }
                else {
                    gHandler.sendEmptyMessage(WEIBO_PROCES_LOGINOUT_FAILURE);
                }
            }
        });
    }

    public void WeiboUpdataTX(String aMsg, String picUrl, long lat, long lon) {
        // A null or empty message skips the helper call, so no 5003 or 5004 is ever sent.
        if (!TextUtils.isEmpty(aMsg)) {
            // Longitude is passed before latitude here, followed by two zero arguments.
            TencentWeiboUtil.getInstance(mContext).addWeibo(
                    aMsg, lon, lat, 0, 0, picUrl, mUpdataListener);
        }
    }

    public void WeiboAuthTX() {
        // When Util.checkNet returns false, auth is skipped and no 5001 or 5002 message is sent.
        if (Util.checkNet(mContext)) {
            TencentWeiboUtil.getInstance(mContext).auth(new WeiboListener() {
                @Override
                public void onResult() {
                    // Posting moves the refresh and the flag check onto the handler's thread
                    // before the result code is sent.
                    gHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            refreshState();
                            if (mIsAuthTX) {
                                gHandler.sendEmptyMessage(WEIBO_PROCES_AUTH_SUCCESS);
                            }
                            else {
                                gHandler.sendEmptyMessage(WEIBO_PROCES_AUTH_FAILURE);
                            }
                        }
                    });
                }
            });
        }
    }

    public void WeiboLogoutSina() {
        SinaWeiboUtil.getInstance(mContext).logout(new WeiboListener() {
            @Override
            public void onResult() {
                refreshState();
                // Same rule as the Tencent logout but using the Sina flag; both services' logouts
                // send the shared 5005 or 5006.
                if (!mIsAuthSina) {
                    gHandler.sendEmptyMessage(WEIBO_PROCES_LOGINOUT_SUCCESS);
                }
                else {
                    gHandler.sendEmptyMessage(WEIBO_PROCES_LOGINOUT_FAILURE);
                }
            }
        });
    }

    public void WeiboUpdataSina(String aMsg, String aPicPath, String aPicUrl, String lat, String lon) {
        if (!TextUtils.isEmpty(aMsg)) {
            // A picture URL takes precedence over a local path: with both set, uploadPicUrl is
            // used; with only a path, upload is used; with neither, update posts the text alone.
            if (!TextUtils.isEmpty(aPicUrl)) {
                SinaWeiboUtil.getInstance(mContext).uploadPicUrl(aMsg, aPicUrl, lat, lon, mUpdataListener);
            }else {
                if (TextUtils.isEmpty(aPicPath)) {
                    SinaWeiboUtil.getInstance(mContext).update(aMsg, lat, lon, mUpdataListener);
                }
                else {
                    // The local-picture upload passes null for both coordinates, so lat and lon
                    // are dropped in this case.
                    SinaWeiboUtil.getInstance(mContext).upload(aMsg, aPicPath, null, null, mUpdataListener);
                }
            }
        }
    }

    public void WeiboAuthSina() {
        if (Util.checkNet(mContext)) {
            SinaWeiboUtil.getInstance(mContext).auth(new WeiboListener() {
                @Override
                public void onResult() {
                    gHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            refreshState();

                            if (mIsAuthSina) {
                                gHandler.sendEmptyMessage(WEIBO_PROCES_AUTH_SUCCESS);
                            } else {
                                gHandler.sendEmptyMessage(WEIBO_PROCES_AUTH_FAILURE);
                            }
                        }
                    });
                }
            });
        }
    }

    // Routes auth results: 32973 is the Sina SSO request code, 103 the Tencent web auth one
    public boolean activityResult(int requestCode, int resultCode, Intent data){
        // Returns true when the request code belongs to one of the two auth flows, and false so
        // the caller can handle any other code itself.
        if (requestCode == 32973) {
            SinaWeiboUtil.getInstance(mContext).
                    authCallBack(requestCode, resultCode, data);
            return true;
        }
        else if (requestCode == 103) {
            TencentWeiboUtil.getInstance(mContext).webAuthOnResult();
            return true;
        }
        else return false;
    }

    private void refreshState(){
        String sinaToken = PreferenceUtil.getInstance(mContext).
                getString("SINA_ACCESS_TOKEN", "");
        String tencentToken = PreferenceUtil.getInstance(mContext).
                getString("TX_ACCESS_TOKEN", "");
        // With neither token saved, both flags are cleared without calling either helper's init.
        if (TextUtils.isEmpty(sinaToken) && TextUtils.isEmpty(tencentToken))
        {
            mIsAuthSina = false;
            mIsAuthTX = false;
        }
        else {
            // Both accounts are read; each init reports false for an empty token.
            TencentWeiboUtil.getInstance(mContext).
                    initTencentWeibo(new WeiboListener() {
                        @Override
                        public void init(boolean initOk) {
                            if (initOk) {
                                mIsAuthTX = true;
                            }
                            else {
                                mIsAuthTX = false;
                            }
                        }
                    });
            SinaWeiboUtil.getInstance(mContext).
                    initSinaWeibo(new WeiboListener() {
                        @Override
                        public void init(boolean initOk) {
                            if (initOk) {
                                mIsAuthSina = true;
                            }
                            else {
                                mIsAuthSina = false;
                            }
                        }
                    });
        }
    }
}
