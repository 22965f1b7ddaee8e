/*
 * Holds three ids, label_id, first_id and beibi_id, each paired by name with a value field (label,
 * first, beibi). All six are Strings with plain getters and setters, and toString prints every one
 * of them.
 */
package com.evmenex.showbaby.entity;

/**
 * @ClassName: ActionDefault
 * @Description:默认
 */

public class ActionDefault {
    String label_id;
    String first_id;
    String beibi_id;

    public String getLabel_id() {
        return label_id;
    }

    public void setLabel_id(String label_id) {
        this.label_id = label_id;
    }


    public String getFirst_id() {
        return first_id;
    }

    public void setFirst_id(String first_id) {
        this.first_id = first_id;
    }

    public String getBeibi_id() {
        return beibi_id;
    }

    public void setBeibi_id(String beibi_id) {
        this.beibi_id = beibi_id;
    }

    /**
     * Each value field matches by name an id declared above; nothing in this class links the two.
     */
    String label;
    String first;
    String beibi;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getBeibi() {
        return beibi;
    }

    public void setBeibi(String beibi) {
        this.beibi = beibi;
    }

    @Override
    public String toString() {
        // Null fields print as "null", so an unset entry still prints all six names.
        return "ActionDefault [label_id=" + label_id + ", first_id=" + first_id +
                ", beibi_id=" + beibi_id + ", label=" + label + ", first=" + first + ", beibi="
                + beibi + "]";
    }
}
