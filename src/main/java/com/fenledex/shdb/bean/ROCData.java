/*
 * Plain record with id, date, pay and detail text, and a target user id.
 */
package com.fenledex.shdb.bean;

public class ROCData {

    public int id;
    public String date;
    public String pay;
    public String detailed;
    public int toUserId;

}
