/*
 * One page of topic rows: page_no and total_page as strings, with that page's TopicDetail items in
 * topic_list.
 */
package com.evmenex.showbaby.entity;

import java.util.List;

public class TopicList {
	/**
	 * Both page values must be parsed to numbers before comparing them to tell whether more pages
	 * remain.
	 */
	String page_no;
	String total_page;
	List<TopicDetail> topic_list;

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

	public List<TopicDetail> getTopic_list() {
		return topic_list;
	}

	public void setTopic_list(List<TopicDetail> topic_list) {
		this.topic_list = topic_list;
	}
}
