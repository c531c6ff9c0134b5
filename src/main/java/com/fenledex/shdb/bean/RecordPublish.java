/*
 * Flat record of one purchase in a group-buy round together with its draw result: buy counts,
 * lottery number and period, winner details, share and buy status, and product info.
 */
package com.fenledex.shdb.bean;

/**
 * 发布类
 */
public class RecordPublish {
    public int productId;
    public int historyId;
    public int spellbuyProductId;
    public int userId;
    public int buyNumberCount;
    public int productPrice;
    public int sscNumber;
    /**
     * A long, while sscNumber above is an int.
     */
    public long sscPeriod;
    public String buyTime;
    public String winDate;
    public String winUser;
    public int winUserId;
    public int buyCount;
    public int shareStatus;
    public int winId;
    public int buyStatus;
    public String productName;
    // 商品图片
    public String productImg;
    //商品标题
    public String productTitle;
    public String userFace;
    public int productPeriod;
    public int spellbuyCount;
}
