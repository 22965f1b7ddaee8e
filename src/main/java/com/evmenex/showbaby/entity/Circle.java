/*
 * Plain holder of a circle's fields, all strings with a getter and setter each. topic_num and
 * member_num are counts held as text, and circle_sort, status and master are not interpreted here,
 * so callers must parse or compare them themselves. Every field may be null until it is set.
 */
package com.evmenex.showbaby.entity;

public class Circle {
	String id;
	String name;
	String description;
	String image;
	String status;
	/**
	 * These counts must be parsed before any arithmetic or sorting by number.
	 */
	String topic_num;
	String member_num;
	String uname;
	String circle_sort;
	String rule;
	String master;
	String uid;
	String uimg;
	String beibi;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTopic_num() {
		return topic_num;
	}

	public void setTopic_num(String topic_num) {
		this.topic_num = topic_num;
	}

	public String getMember_num() {
		return member_num;
	}

	public void setMember_num(String member_num) {
		this.member_num = member_num;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCircle_sort() {
		return circle_sort;
	}

	public void setCircle_sort(String circle_sort) {
		this.circle_sort = circle_sort;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUimg() {
		return uimg;
	}

	public void setUimg(String uimg) {
		this.uimg = uimg;
	}

	public String getBeibi() {
		return beibi;
	}

	public void setBeibi(String beibi) {
		this.beibi = beibi;
	}
}
