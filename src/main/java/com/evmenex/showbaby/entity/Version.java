/*
 * Holds three String values, msg_num, version_num and load_link. It has a getter and setter for
 * each and a toString that lists all three.
 */
package com.evmenex.showbaby.entity;

/**
 * @ClassName: Version
 * @Description:版本实体
 */

public class Version {

    String msg_num;
    /**
     * Stored as a String, so comparing versions as numbers needs parsing outside this class.
     */
    String version_num;
    String load_link;

    public String getMsg_num() {
        return msg_num;
    }

    public void setMsg_num(String msg_num) {
        this.msg_num = msg_num;
    }

    public String getVersion_num() {
        return version_num;
    }

    public void setVersion_num(String version_num) {
        this.version_num = version_num;
    }

    public String getLoad_link() {
        return load_link;
    }

    public void setLoad_link(String load_link) {
        this.load_link = load_link;
    }

    @Override
    public String toString() {
        return "Version [msg_num=" + msg_num + ", version_num=" + version_num + ", load_link="
                + load_link + "]";
    }
}
