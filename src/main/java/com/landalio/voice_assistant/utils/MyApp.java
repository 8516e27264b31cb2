/*
 * Process-wide state held by the Application object: the activities registered in onCreate so exit
 * can finish them all, the session id loaded on first use from LandalioConfig, the device position
 * and address as strings, and the map manager. Setters turn null or empty into "0" for coordinates
 * and "" for place names, so these getters never return null.
 */
package com.landalio.voice_assistant.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.landalio.voice_assistant.data.FlowTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量: open activities, session id, position of the device, the map manager.
 */
public class MyApp extends Application {

	/**
	 * Entries are removed only by exit.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	private String mSessionId;
	private LandalioConfig mLandalioConfig;
	private String mLongitude = "0";
	private String mLatitude = "0";
	private String cityStr = "";
	private String provinceStr = "";
	private String districtStr = "";
	private List<FlowTag> flowList;

	/** 地图管理, created by the first map screen */
	public BMapManager mBMapMan = null;
	public String mStrKey = "";

	public void addAppInstance(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every registered activity; the callers end the process themselves.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			// Activities that are already finishing are skipped, so finish is not called on them
			// twice.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	@Override
	public void onTerminate() {
		exit();
		if (mBMapMan != null) {
			mBMapMan.stop();
			mBMapMan = null;
		}
		super.onTerminate();
	}

	public String getmSessionId(Context context) {
		// While the id is null or empty, every call reads the stored value again, until a
		// non-empty id is found or set.
		if (TextUtils.isEmpty(mSessionId)) {
			mSessionId = getmLandalioConfig(context).getString("uoojisessionid");
		}
		return mSessionId;
	}

	public void setmSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	public LandalioConfig getmLandalioConfig(Context context) {
		// Created once, on first use, with the context of whichever caller comes first.
		if (mLandalioConfig == null) {
			mLandalioConfig = new LandalioConfig(context);
		}
		return mLandalioConfig;
	}

	public String getmLongitude() {
		return mLongitude;
	}

	public void setmLongitude(String longitude) {
		// Null or empty becomes "0", so the field never holds null or an empty string.
		mLongitude = TextUtils.isEmpty(longitude) ? "0" : longitude;
	}

	public String getmLatitude() {
		return mLatitude;
	}

	public void setmLatitude(String latitude) {
		mLatitude = TextUtils.isEmpty(latitude) ? "0" : latitude;
	}

	public String getCityStr() {
		return cityStr;
	}

	public void setCityStr(String city) {
		cityStr = city == null ? "" : city;
	}

	public String getProvinceStr() {
		return provinceStr;
	}

	public void setProvinceStr(String province) {
		provinceStr = province == null ? "" : province;
	}

	public String getDistrictStr() {
		return districtStr;
	}

	public void setDistrictStr(String district) {
		districtStr = district == null ? "" : district;
	}

	public void hiddenKeyBoard(Activity activity) {
		View focusView = activity.getCurrentFocus();
		if (focusView != null) {
			// The keyboard is hidden only when some view has focus, because the window token comes
			// from that view.
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	public List<FlowTag> getFlowList() {
		return flowList;
	}

	public void setFlowList(List<FlowTag> list) {
		flowList = list;
	}

	/**
	 * Listener handed to BMapManager.init; the map SDK calls none of its methods.
	 */
	public static class MyGeneralListener implements MKGeneralListener {

	}
}
