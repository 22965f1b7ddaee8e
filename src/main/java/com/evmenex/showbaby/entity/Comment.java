/*
 * Holds one comment as strings: its text, picture, name, time, type, id, beibi and floor, plus the
 * replies made under it as a list of Reply.
 */
package com.evmenex.showbaby.entity;

import java.util.List;

public class Comment {
	String comment;
	String comment_img;
	String comment_name;
	String comment_time;
	String type;
	String comment_id;
	String beibi;
	/**
	 * floor is a string, so any ordering or arithmetic on it needs parsing first.
	 */
	String floor;
	/**
	 * Replies nested under this comment; the field starts null and stays so until setReply is
	 * called.
	 */
	List<Reply> reply;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment_img() {
		return comment_img;
	}

	public void setComment_img(String comment_img) {
		this.comment_img = comment_img;
	}

	public String getComment_name() {
		return comment_name;
	}

	public void setComment_name(String comment_name) {
		this.comment_name = comment_name;
	}

	public String getComment_time() {
		return comment_time;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getBeibi() {
		return beibi;
	}

	public void setBeibi(String beibi) {
		this.beibi = beibi;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public List<Reply> getReply() {
		return reply;
	}

	public void setReply(List<Reply> reply) {
		this.reply = reply;
	}
}
