/*
 * Loads the URL passed in the "url" extra into a WebView and checks each page start for a redirect
 * carrying code, openid and openkey. When the first three &-separated parts match those keys, it
 * saves openid and openkey into BlogConfig, returns the code under "code" with RESULT_OK, and
 * finishes.
 */
package com.landalio.voice_assistant.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.utils.BlogConfig;

public class TencentWebViewActivity extends Activity {
	private WebView details_webView;
	private String url;
	/**
	 * code字符串
	 */
	public static final String CODE_STR = "code";

	public static final String EQUAL_SIGN_STR = "=";

	public static final String AND_STR = "&";

	private final String OPENID_STR = "openid";

	private final String OPENKEY_STR = "openkey";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		findViewById(R.id.common_title).setVisibility(View.GONE);
		details_webView = (WebView) findViewById(R.id.details_webView);
		url = getIntent().getStringExtra("url");
		details_webView.loadUrl(url);

		details_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Example: "redirect?code=X&openid=Y&openkey=Z" splits into three parts. Splitting
				// each on "=" gives "redirect?code" with "X", "openid" with "Y" and "openkey" with
				// "Z". The keys are matched by contains and must appear in exactly this order.
				if (url != null && url.contains(OPENID_STR)) {
					String[] urlParts = url.split(AND_STR);
					if (urlParts != null && urlParts.length > 2) {
						String[] tempCode = urlParts[0].split(EQUAL_SIGN_STR);
						String[] tempOpenid = urlParts[1]
								.split(EQUAL_SIGN_STR);
						String[] tempOpenkey = urlParts[2]
								.split(EQUAL_SIGN_STR);
						if (tempCode != null && tempCode.length > 1
								&& tempCode[0].contains(CODE_STR)
								&& !TextUtils.isEmpty(tempCode[1])
								&& tempOpenid != null && tempOpenid.length > 1
								&& tempOpenid[0].contains(OPENID_STR)
								&& tempOpenkey != null && tempOpenkey.length > 1
								&& tempOpenkey[0].contains(OPENKEY_STR)) {
							Intent intent = new Intent();
							intent.putExtra(CODE_STR, tempCode[1]);
							BlogConfig.OPEN_ID = tempOpenid[1];
							BlogConfig.OPEN_KEY = tempOpenkey[1];
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							// On a mismatch it returns without calling super.onPageStarted, and
							// the page keeps loading in the WebView.
							return;
						}
					}
				}
				super.onPageStarted(view, url, favicon);
			}
		});

	}
}
