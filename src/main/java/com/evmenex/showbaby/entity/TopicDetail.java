/*
 * Holds one topic row as strings: article_id, article_title, article_time, article_user,
 * comment_num, img, new_topic and article_content, without the comment tree that Topic carries.
 */
package com.evmenex.showbaby.entity;

public class TopicDetail {
	/**
	 * The one field here that identifies the article.
	 */
	String article_id;
	String article_title;
	String article_time;
	String article_user;
	/**
	 * A string like the rest; TopicList pages are made of these rows.
	 */
	String comment_num;
	String img;
	/**
	 * new_topic is kept as text like every other field, with no parsing in this class.
	 */
	String new_topic;
	String article_content;

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getArticle_title() {
		return article_title;
	}

	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}

	public String getArticle_time() {
		return article_time;
	}

	public void setArticle_time(String article_time) {
		this.article_time = article_time;
	}

	public String getArticle_user() {
		return article_user;
	}

	public void setArticle_user(String article_user) {
		this.article_user = article_user;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getNew_topic() {
		return new_topic;
	}

	public void setNew_topic(String new_topic) {
		this.new_topic = new_topic;
	}

	public String getArticle_content() {
		return article_content;
	}

	public void setArticle_content(String article_content) {
		this.article_content = article_content;
	}
}
