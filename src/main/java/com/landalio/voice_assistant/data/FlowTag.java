/*
 * Holds one picture's place in a list and in the flow, plus its names, pixel size and order type.
 * Every value is null or 0 until a setter fills it.
 */
package com.landalio.voice_assistant.data;

/**
 * 瀑布流中的一张图片（suggestion_hot 返回的 item）。
 * index 为该图在整个已加载列表中的位置，flowId 为其在美图瀑布流中的序号（从1开始）。
 */
public class FlowTag {

	private int index;
	private int flowId;
	/**
	 * imageName and topicId have setters but no getters here, so this class never hands them back.
	 */
	private String imageName;
	private String fileName;
	private String topicId;
	/**
	 * Height and width are stored as given; nothing here checks them, so a missing size stays 0.
	 */
	private int itemHeight;
	private int itemWidth;
	private int ordertype;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getFlowId() {
		return flowId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public int getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}
}
