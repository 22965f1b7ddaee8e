/*
 * Plain holder of a child's detail fields, all strings with no conversion. Birth, birth_time,
 * height and weight are therefore not parsed or validated here, and every getter returns whatever
 * was set, null included. Readers must parse numeric or date values themselves and handle null.
 */
package com.evmenex.showbaby.entity;

public class Childdetail {
	String name;
	String address;
	String bgimg;
	String birth;
	String birth_time;
	/**
	 * Height and weight carry no unit and no numeric type.
	 */
	String height;
	String hospital;
	String sex;
	String time;
	String toux;
	String weight;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBgimg() {
		return bgimg;
	}

	public void setBgimg(String bgimg) {
		this.bgimg = bgimg;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getBirth_time() {
		return birth_time;
	}

	public void setBirth_time(String birth_time) {
		this.birth_time = birth_time;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getToux() {
		return toux;
	}

	public void setToux(String toux) {
		this.toux = toux;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
