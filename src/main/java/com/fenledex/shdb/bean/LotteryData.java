/*
 * Plain record of one lottery draw with status, dates, the winning user's face, IP and location,
 * and the product details.
 */
package com.fenledex.shdb.bean;

public class LotteryData {

    public String detailed;
    public int productId;
    public String lotteryDate;
    public int lotteryStatus;
    public String drawTime;
    public String userFace;
    public int productCategory;
    public int productLevel;
    public String productName;
    public String productImg;
    public int raffle;
    public String ipAddress;
    public int userId;
    public String location;
    public String userName;
}
