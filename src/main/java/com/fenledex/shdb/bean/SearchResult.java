/*
 * Holds one product returned by a search, mostly as strings behind getters and setters. Only the
 * group-buy round id is an int, and the images are a list of strings.
 */
package com.fenledex.shdb.bean;

import java.util.List;

/**
 * 查询类
 */

public class SearchResult {

    private String productId;
    private int spellbuyProductId;
    private String productName;
    private String headImage;
    private String currentBuyCount;
    private String productPrice;
    private List<String> imageList;
    // 0 预告，1拼购中，2锁定，3开奖
    private String spStatus;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getSpellbuyProductId() {
        return spellbuyProductId;
    }

    public void setSpellbuyProductId(int spellbuyProductId) {
        this.spellbuyProductId = spellbuyProductId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    /**
     * Returned as text, unlike the int status in InGroupProducts, so compare it as a string such
     * as "1" rather than as a number.
     */
    public String getSpStatus() {
        return spStatus;
    }

    public void setSpStatus(String spStatus) {
        this.spStatus = spStatus;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<String> getImageList() {
        return imageList;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getCurrentBuyCount() {
        return currentBuyCount;
    }

    public void setCurrentBuyCount(String currentBuyCount) {
        this.currentBuyCount = currentBuyCount;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }
}
