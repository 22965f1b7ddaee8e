/*
 * An ad entry: ViewPageAdaver matches image against a page's tag and opens link only when it is
 * non-empty.
 */
package com.evmenex.showbaby.entity;

public class Adver {
	String image;
	String link;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
