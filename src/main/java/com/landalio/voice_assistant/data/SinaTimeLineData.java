/*
 * Only Gson sets these fields. statuses is null if the JSON lacks that key, and total_number stays
 * text.
 */
package com.landalio.voice_assistant.data;

import java.util.ArrayList;

/**
 * Timeline JSON read by Gson: one page of statuses and the total count.
 */
public class SinaTimeLineData {
	private ArrayList<SinaStatusesData> statuses;
	private String total_number;

	public ArrayList<SinaStatusesData> getStatuses() {
		return statuses;
	}

	public String getTotal_number() {
		return total_number;
	}

}
