/*
 * Flat record of one purchase still in progress: counts, status, price, time and product info,
 * with no draw or winner fields.
 */
package com.fenledex.shdb.bean;

/**
 * 全部类
 */
public class RecordUnderway {
    public int productId;
    public int historyId;
    public int spellbuyProductId;
    public int userId;
    public int buyCount;
    public int spellbuyCount;
    public int buyStatus;
    public int productPrice;
    public String buyTime;
    public String productName;
    public String productImg;
    public String productTitle;
    //总共多少期
    public int productPeriod;

}
