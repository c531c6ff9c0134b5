package com.fenledex.shdb.bean;

import java.io.Serializable;

/**
 * Serializable for passing between screens; userId and zipCode are Integer and may be null.
 */
public class Address implements Serializable{
    /**
     * 省，市，区
     * 只需要名字
     */

    public int id;
    //用户编号
    public Integer userId;
    //收货人
    public String consignee;
    // 省
    public String province;
    // 市
    public String city;
    // 区
    public String district;
    // 详细地址
    public String address;
    //邮政编码
    public Integer zipCode;
    //手机号
    public String phone;
    //编辑状态
    public int status;


}
