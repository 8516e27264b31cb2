package com.landalio.voice_assistant.data;

/**
 * Sina counterpart of ShareToTencentBlog. Sina posts, pictures included, go out through
 * weibo.SinaWeiboUtil, so this holds nothing; ShareToActivity only keeps a field of this type.
 */
public class ShareToSinaBlog {
}
