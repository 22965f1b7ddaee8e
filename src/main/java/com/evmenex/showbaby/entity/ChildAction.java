/*
 * Holds one page of results: lists of Child, UserName and MyAction, plus the current page number
 * and the total page count. Each field has a plain getter and setter.
 */
package com.evmenex.showbaby.entity;

import java.util.List;

public class ChildAction {
	List<Child> baobao;
	List<UserName> user;
	List<MyAction> dynamic;
	/**
	 * Both page values are Strings, so comparing them as numbers means parsing them first.
	 */
	String page_no;
	String total_page;

	public List<Child> getBaobao() {
		return baobao;
	}

	public void setBaobao(List<Child> baobao) {
		this.baobao = baobao;
	}

	public List<UserName> getUser() {
		return user;
	}

	public void setUser(List<UserName> user) {
		this.user = user;
	}

	public List<MyAction> getDynamic() {
		return dynamic;
	}

	public void setDynamic(List<MyAction> dynamic) {
		this.dynamic = dynamic;
	}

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

	@Override
	public String toString() {
		// Each list prints through its own toString.
		return "ChildAction [baobao=" + baobao + ", user=" + user
				+ ", dynamic=" + dynamic + ", page_no=" + page_no
				+ ", total_page=" + total_page + "]";
	}
}
