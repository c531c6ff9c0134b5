/*
 * Pairs a day label with a boxed time count that may be null.
 */
package com.fenledex.shdb.bean;

public class SignInfoData {

    public String day;

    public Integer time;

    public SignInfoData(String day, Integer time) {
        this.day = day;
        this.time = time;
    }
}
