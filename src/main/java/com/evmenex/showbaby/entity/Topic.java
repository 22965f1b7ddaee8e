/*
 * Holds one topic with its comments: title, circle_id, circle_name, comment_num, uimg, uname,
 * beibi, article_photo, time and content as strings, plus a list of Comment, each of which carries
 * its own replies.
 */
package com.evmenex.showbaby.entity;

import java.util.List;

public class Topic {
	String article_title;
	String circle_id;
	String circle_name;
	/**
	 * comment_num is a separate string from the comment list, so nothing in this class keeps the
	 * two in step.
	 */
	String comment_num;
	String uimg;
	String uname;
	String beibi;
	String article_photo;
	String time;
	String content;
	/**
	 * Forms a three-level tree, Topic to Comment to Reply; null until setComment is called.
	 */
	List<Comment> comment;

	public String getArticle_title() {
		return article_title;
	}

	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}

	public String getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(String circle_id) {
		this.circle_id = circle_id;
	}

	public String getCircle_name() {
		return circle_name;
	}

	public void setCircle_name(String circle_name) {
		this.circle_name = circle_name;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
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

	public String getArticle_photo() {
		return article_photo;
	}

	public void setArticle_photo(String article_photo) {
		this.article_photo = article_photo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Comment> getComment() {
		return comment;
	}

	public void setComment(List<Comment> comment) {
		this.comment = comment;
	}
}
