package com.fenledex.shdb.bean;

import java.io.Serializable;

/**
 * Serializable, so it can travel in an Intent or Bundle extra.
 */
public class MySingle implements Serializable{

    // 购买编号
    public int id;
    //用户编号
    public int userId;
    //商品编号
    public int productId;
    //开奖用商品购买编号
    public int spellbuyRecordId;
    //集播商品编号
    public int spellbuyProductId;
    //系统生成的一共的时间
    public long dateSum;
    //随机时间 系统-用户
    public int randomNumber;
    /**
     * announcedType is an int code; announcedTime is kept as a string.
     */
    public int announcedType;
    public String announcedTime;
    //是否中奖，如果中奖，再判断奖品类型
    public int status;

    //用户名
    public String userName;

    //  用户头像
    public String userFace;
    //购买时间
    public String buyTime;
    //地理位置
    public String location;
    //是否晒单
    public int shareStatus;

    //标题
    public String  productTitle;

    //产品名字
    public String productName;
    //产品头图
    public String productImg;
    //购买人次
    public int buyNumberCount;
    //期数
    public int productPeriod;
    //商品的类别
    public int productType;
    //商品的价格
    public int productPrice;

    //sscNumber抽那张彩票的时候开的彩票奖号
    //sscPeriod抽那张彩票的时候开的彩票奖期
    public int sscNumber;
    /**
     * sscPeriod and dateSum are long, leaving room beyond the int range.
     */
    public long sscPeriod;

}
