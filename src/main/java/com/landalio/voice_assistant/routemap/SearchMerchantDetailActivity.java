/*
 * Displays one merchant's name, phone and address from the SearchMerchantDetailBean in the
 * 'dataSrc' extra, and lets the user make that merchant the route start or end. onCreate sets the
 * layout before initData looks up views. initData fills merchantName through initMerchantDetail,
 * so the name is ready when a button is pressed. Either set button returns RESULT_OK with 'bStart'
 * and the name under 'start' or 'end'; the back button closes with no result.
 */
package com.landalio.voice_assistant.routemap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.in.ActivityInterface;
import com.landalio.voice_assistant.utils.TopContentUtils;

public class SearchMerchantDetailActivity extends Activity implements
		ActivityInterface, View.OnClickListener {
	/**
	 * Kept by initMerchantDetail so onClick can put it in the result intent.
	 */
	private String merchantName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_search_merchant_detail);
	}

	@Override
	public void initData() {
		// init title button
		((TextView) (findViewById(R.id.topTitleName)))
				.setText(R.string.searchMerchantDetail_title_str);
		TopContentUtils
				.setTopLeftButtonOnClickListener(this, this, 0, 0);
		
		((Button) findViewById(R.id.setStart_button)).setOnClickListener(this);
		((Button) findViewById(R.id.setEnd_button)).setOnClickListener(this);
		
		final Intent intent = getIntent();
		initMerchantDetail((SearchMerchantDetailBean) intent
				.getSerializableExtra("dataSrc"));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.setStart_button:
			intent = new Intent();
			// bStart tells the caller which key, 'start' or 'end', holds the merchant name.
			intent.putExtra("bStart", Boolean.TRUE);
			intent.putExtra("start", merchantName);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.setEnd_button:
			intent = new Intent();
			intent.putExtra("bStart", Boolean.FALSE);
			intent.putExtra("end", merchantName);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.topBackButton:
			finish();
			break;
		}
	}
	
	private void initMerchantDetail(SearchMerchantDetailBean bean) {
		merchantName = bean.getName();
		((TextView) findViewById(R.id.searchMerchantDetail_name_textView))
				.setText(merchantName);
		((TextView) findViewById(R.id.searchMerchantDetail_phone_textView))
				.setText(bean.getPhone());
		((TextView) findViewById(R.id.searchMerchantDetail_address_textView))
				.setText(bean.getAddress());
	}

}
