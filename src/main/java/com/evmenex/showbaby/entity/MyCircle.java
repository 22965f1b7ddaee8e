/*
 * Groups a list of Adver with two lists of Circle, circle and my_circle. Each field has a plain
 * getter and setter and starts as null.
 */
package com.evmenex.showbaby.entity;

import java.util.List;

/**
 * @ClassName: MyCircle
 * @Description:我的圈子实体
 */

public class MyCircle {
	List<Adver> adver;
	List<Circle> circle;
	/**
	 * Same element type as circle but set on its own; nothing here merges or links the two lists.
	 */
	List<Circle> my_circle;

	public MyCircle() {
		super();
	}

	public List<Adver> getAdver() {
		return adver;
	}

	public void setAdver(List<Adver> adver) {
		this.adver = adver;
	}

	public List<Circle> getCircle() {
		return circle;
	}

	public void setCircle(List<Circle> circle) {
		this.circle = circle;
	}

	public List<Circle> getMy_circle() {
		return my_circle;
	}

	public void setMy_circle(List<Circle> my_circle) {
		this.my_circle = my_circle;
	}

}
