/*
 * Holds one action record as strings: content, days, id, like, moon, time, video, stauts and
 * comment, with its pictures kept as a list of strings.
 */
package com.evmenex.showbaby.entity;

import java.util.List;

public class MyAction {
	String content;
	String days;
	String id;
	/**
	 * Several pictures per record, unlike the single string images of UserName; null until set.
	 */
	List<String> images;
	/**
	 * like and comment are strings, so counts read from them must be parsed before any arithmetic.
	 */
	String like;
	String moon;
	String time;
	String video;
	String stauts;
	String comment;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getMoon() {
		return moon;
	}

	public void setMoon(String moon) {
		this.moon = moon;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getStauts() {
		return stauts;
	}

	public void setStauts(String stauts) {
		this.stauts = stauts;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
