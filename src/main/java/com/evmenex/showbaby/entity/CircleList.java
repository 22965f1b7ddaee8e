/*
 * One page of circle results: the page number and total page count as strings, with a single
 * CircleDetail under circle_lsit.
 */
package com.evmenex.showbaby.entity;

public class CircleList {
	String page_no;
	String total_page;
	/**
	 * A single object rather than a collection, unlike the lists held by ReplyList and TopicList.
	 */
	CircleDetail circle_lsit;

	public String getPage_no() {
		return page_no;
	}

	public void setPage_no(String page_no) {
		this.page_no = page_no;
	}

	public String getTotal_page() {
		return total_page;
	}

	public void setTotal_page(String total_page) {
		this.total_page = total_page;
	}

	public CircleDetail getCircle_lsit() {
		return circle_lsit;
	}

	public void setCircle_lsit(CircleDetail circle_lsit) {
		this.circle_lsit = circle_lsit;
	}
}
