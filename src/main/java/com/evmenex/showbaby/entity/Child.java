/*
 * Plain holder of a child's list fields, all strings with a getter and setter each and no checks,
 * so any of them may be null.
 */
package com.evmenex.showbaby.entity;

public class Child {
	String name;
	String id;
	String image;
	String time;
	String tous;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTous() {
		return tous;
	}

	public void setTous(String tous) {
		this.tous = tous;
	}
}
