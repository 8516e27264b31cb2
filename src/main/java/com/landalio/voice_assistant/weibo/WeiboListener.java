/*
 * Empty callback base class; callers override onResult or init(boolean) as needed.
 */
package com.landalio.voice_assistant.weibo;

public class WeiboListener {
    public void onResult() {

    }

    public void init(boolean initOk) {

    }
}
