/*
 * Plain holder for a dynamic's summary fields, all kept as strings with a getter and setter each.
 * Nothing is checked or converted here, so any field may be null, and the time and type values
 * must be parsed by whoever reads them.
 */
package com.evmenex.showbaby.entity;

public class Action {
	String content;
	String time;
	String id;
	String image;
	String image_bb;
	String name;
	String type;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage_bb() {
		return image_bb;
	}

	public void setImage_bb(String image_bb) {
		this.image_bb = image_bb;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
