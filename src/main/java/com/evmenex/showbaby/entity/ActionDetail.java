/*
 * Plain holder for one dynamic's full data, kept as strings plus two lists. ActionDetailActivity
 * puts the whole object in the first row and then one row for each Comment, in list order. Counts
 * and statuses stay as strings to be compared or parsed by their readers.
 */
package com.evmenex.showbaby.entity;

import java.util.List;

public class ActionDetail {
	String content;
	String address;
	String id;
	String type;
	/**
	 * Set on its own; nothing here ties it to the size of the comment list.
	 */
	String comment_num;
	String bb_uid;
	String bb_id;
	String user_img;
	String friend_status;
	String watch_status;
	String like_status;
	String vedio;
	List<String> banner;
	/**
	 * Its order is the order in which the detail screen lists the comments.
	 */
	List<Comment> comment;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getBb_uid() {
		return bb_uid;
	}

	public void setBb_uid(String bb_uid) {
		this.bb_uid = bb_uid;
	}

	public String getBb_id() {
		return bb_id;
	}

	public void setBb_id(String bb_id) {
		this.bb_id = bb_id;
	}

	public String getUser_img() {
		return user_img;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}

	public String getFriend_status() {
		return friend_status;
	}

	public void setFriend_status(String friend_status) {
		this.friend_status = friend_status;
	}

	public String getWatch_status() {
		return watch_status;
	}

	public void setWatch_status(String watch_status) {
		this.watch_status = watch_status;
	}

	public String getLike_status() {
		return like_status;
	}

	public void setLike_status(String like_status) {
		this.like_status = like_status;
	}

	public String getVedio() {
		return vedio;
	}

	public void setVedio(String vedio) {
		this.vedio = vedio;
	}

	public List<String> getBanner() {
		return banner;
	}

	public void setBanner(List<String> banner) {
		this.banner = banner;
	}

	public List<Comment> getComment() {
		return comment;
	}

	public void setComment(List<Comment> comment) {
		this.comment = comment;
	}
}
