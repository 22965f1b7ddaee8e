/*
 * One page of replies: page_no and total_page as strings, with the Reply items of that page in
 * reply_list.
 */
package com.evmenex.showbaby.entity;

import java.util.List;

public class ReplyList {
	String page_no;
	String total_page;
	/**
	 * Uses the same Reply type that Comment nests under each comment.
	 */
	List<Reply> reply_list;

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

	public List<Reply> getReply_list() {
		return reply_list;
	}

	public void setReply_list(List<Reply> reply_list) {
		this.reply_list = reply_list;
	}
}
