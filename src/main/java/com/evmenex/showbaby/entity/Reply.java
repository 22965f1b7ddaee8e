/*
 * Holds one reply as strings: its text, floor, reply_name, article_id and reply_id, plus uimg,
 * uname, beibi and time.
 */
package com.evmenex.showbaby.entity;

/**
 * Comment and ReplyList both hold lists of this type, so a change to its fields reaches both.
 */
public class Reply {
	String reply_comment;
	String reply_floor;
	String reply_name;
	/**
	 * article_id and reply_id are kept as strings, so comparing them is text comparison, not
	 * numeric.
	 */
	String article_id;
	String reply_id;
	String uimg;
	String uname;
	String beibi;
	String time;

	public String getReply_comment() {
		return reply_comment;
	}

	public void setReply_comment(String reply_comment) {
		this.reply_comment = reply_comment;
	}

	public String getReply_floor() {
		return reply_floor;
	}

	public void setReply_floor(String reply_floor) {
		this.reply_floor = reply_floor;
	}

	public String getReply_name() {
		return reply_name;
	}

	public void setReply_name(String reply_name) {
		this.reply_name = reply_name;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getReply_id() {
		return reply_id;
	}

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public String getUimg() {
		return uimg;
	}

	public void setUimg(String uimg) {
		this.uimg = uimg;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getBeibi() {
		return beibi;
	}

	public void setBeibi(String beibi) {
		this.beibi = beibi;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
