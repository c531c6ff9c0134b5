/*
 * Plain record of one commission entry with its user, purchase amount, date and description.
 */
package com.fenledex.shdb.bean;

public class LMData {

    public double commission;
    public String date;
    public String userName;
    public int id;
    public String userId;
    public String userType;
    public double buyMoney;
    public String description;

}
