/*
 * Callback contract reporting whether a post succeeded or failed.
 */
package com.landalio.voice_assistant.weibo;

public interface WeiboUpdataListener {

    public void onSuccess();

    public void onFailure();

}
