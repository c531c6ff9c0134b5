/*
 * Plain record of one amount with its fee, status, date and bank account details.
 */
package com.fenledex.shdb.bean;

public class DatailData {

    public int id;
    public String date;
    public double money;
    public double fee;
    public String status;
    public String bankUser;
    public String bankNo;
    public String bankName;
    public String bankSubbranch;
    public String phone;


}
