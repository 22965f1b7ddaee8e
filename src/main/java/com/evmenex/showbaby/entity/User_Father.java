/*
 * Holds a name, a relation and an image, each a plain string with its own getter and setter.
 */
package com.evmenex.showbaby.entity;

public class User_Father {
	String name;
	String relation;
	String image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
