/*
 * Holds one Circle together with two separate lists of TopicDetail, top_article and article_info.
 * It has plain accessors and a toString.
 */
package com.evmenex.showbaby.entity;

import java.util.List;

/**
 * 圈子详情实体
 */
public class CircleDetail {
	Circle circle;
	/**
	 * Kept apart from article_info, so each list is set and read on its own.
	 */
	List<TopicDetail> top_article;
	List<TopicDetail> article_info;

	public Circle getCircle() {
		return circle;
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	public List<TopicDetail> getTop_article() {
		return top_article;
	}

	public void setTop_article(List<TopicDetail> top_article) {
		this.top_article = top_article;
	}

	public List<TopicDetail> getArticle_info() {
		return article_info;
	}

	public void setArticle_info(List<TopicDetail> article_info) {
		this.article_info = article_info;
	}

	@Override
	public String toString() {
		return "CircleDetail [circle=" + circle + ", top_article="
				+ top_article + ", article_info=" + article_info + "]";
	}

}
