/*
 * Plain record of one award product: ids, points, level, type, name, detail and image.
 */
package com.fenledex.shdb.bean;

/**
 * 用户宝箱类
 */

public class IndianaData {

    public int productId;
    public int awardId;
    public int points;
    public int productLevel;
    public String productName;
    public int productType;
    public int lotteryLevel;
    public String productDetail;
    public String productImg;


}
