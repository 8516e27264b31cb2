/*
 * Merges each incoming page into a single list by truncation and append, using only the first
 * item's index to place the whole page.
 */
package com.landalio.voice_assistant.waterfall_flow;

import com.landalio.voice_assistant.data.FlowTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流数据：按 FlowTag 的 index 顺序保存已加载的图片。
 * 新的一页从其第一项的 index 处接上，其后的旧数据被替换，
 * 所以首页（index 从0开始）替换全部，加载更多则接在末尾。
 * getNewsInfos() 始终返回同一个列表，适配器持有它即可看到最新数据。
 */
public class Infos {

	private List<FlowTag> newsInfos = new ArrayList<FlowTag>();

	public List<FlowTag> getNewsInfos() {
		return newsInfos;
	}

	public void setNewsInfos(List<FlowTag> list) {
		if (list.size() > 0) {
			// Example: with 20 items, a page starting at index 10 drops items 10..19 before
			// appending; an index past 20 is clamped, so the page is appended; an empty page
			// changes nothing.
			int from = Math.max(0, Math.min(list.get(0).getIndex(), newsInfos.size()));
			newsInfos.subList(from, newsInfos.size()).clear();
		}
		newsInfos.addAll(list);
	}
}
