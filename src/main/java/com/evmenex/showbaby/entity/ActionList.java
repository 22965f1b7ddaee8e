/*
 * One page of dynamics: the page fields are strings, so any paging arithmetic must parse them
 * first, and the action list holds that page's Action entries.
 */
package com.evmenex.showbaby.entity;

import java.util.List;

public class ActionList {
	String page_no;
	String total_page;
	List<Action> action;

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

	public List<Action> getAction() {
		return action;
	}

	public void setAction(List<Action> action) {
		this.action = action;
	}
}
