package com.fenledex.shdb.bean;

/**
 * Every field is a String, including ids, counts and prices, so convert before any arithmetic or
 * numeric comparison.
 */
public class MyGroupProductData extends Entity{

    //集播商品编号
    public String spellbuyProductId;
    //商品编号
    public String productId;
    // 商品名称
    public String productName;
    // 购买记录编号
    public String historyId;
    // 商品图片
    public String productImg;
    // 购买次数
    public String buyCount;
    // 购买状态
    public String buyStatus;
    // 购买人次
    public String buyNumberCount;
    // 购买时间
    public String buyTime;
    // 开奖奖号
    public String sscNumber;
    // 开奖期数
    public String sscPeriod;
    // 中奖编号
    public String winId;
    // 中奖用户编号
    public String winUserId;
    // 中奖用户
    public String winUser;
    // 开奖时间
    public String winDate;
    // 分享状态
    public String shareStatus;
    /**
     * Kept next to buyCount and buyNumberCount as a separate count.
     */
    public String spellbuyCount;
    // 商品价格
    public String productPrice;
    // 用户头像
    public String userFace;
    // 用户编号
    public String userId;
    // 期数
    public String productPeriod;
    //商品标题
    public String productTitle;

}
