/*
 * Holds a user record as strings: user_id, user_name, token, stauts, user_img, likes, friends and
 * images; FragmentFive receives one on a successful login and keeps only its token.
 */
package com.evmenex.showbaby.entity;

public class UserName {
	String user_id;
	String user_name;
	/**
	 * FragmentFive writes this to the prefs "input" under "token", and a non-empty value there is
	 * what marks someone as logged in.
	 */
	String token;
	String stauts;
	String user_img;
	String likes;
	String friends;
	/**
	 * A single string here, unlike MyAction's list of images.
	 */
	String images;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getStauts() {
		return stauts;
	}

	public void setStauts(String stauts) {
		this.stauts = stauts;
	}

	public String getUser_img() {
		return user_img;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getFriends() {
		return friends;
	}

	public void setFriends(String friends) {
		this.friends = friends;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}
}
