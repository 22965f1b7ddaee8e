/*
 * Holds one label as four strings, name, id, num and img, each with a plain getter and setter.
 */
package com.evmenex.showbaby.entity;

public class Label {
	String name;
	String id;
	String num;
	String img;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
