/*
 * Serializable holder for the RouteMapAddressBean list that RouteAddressActivity receives in its
 * 'dataSrc' extra and filters by start or end mark.
 */
package com.landalio.voice_assistant.routemap;

import java.io.Serializable;
import java.util.ArrayList;

public class RouteMapBean implements Serializable {

	private static final long serialVersionUID = -3154369153964385263L;
	private ArrayList<RouteMapAddressBean> dataList;

	public ArrayList<RouteMapAddressBean> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<RouteMapAddressBean> dataList) {
		this.dataList = dataList;
	}

}
