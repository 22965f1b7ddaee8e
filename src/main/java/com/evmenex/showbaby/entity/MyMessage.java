/*
 * Holds one message: title, content, type, id, circle_id and stutas, all as strings with plain
 * accessors.
 */
package com.evmenex.showbaby.entity;

public class MyMessage {
	String title;
	String content;
	String type;
	String id;
	/**
	 * Ties the message to a circle by its id string, the same kind of key that CircleClass and
	 * Topic carry.
	 */
	String circle_id;
	String stutas;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(String circle_id) {
		this.circle_id = circle_id;
	}

	public String getStutas() {
		return stutas;
	}

	public void setStutas(String stutas) {
		this.stutas = stutas;
	}
}
