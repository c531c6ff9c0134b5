/*
 * Holds one goods row for a list. Most values are kept as strings behind getters and setters,
 * while the single-period price is an int.
 */
package com.fenledex.shdb.bean;

public class ListFragmentGoods {
    private String productId;
    private String headImage;
    private String productName;
    /**
     * Price and counts are text, so any arithmetic needs parsing first, and a non-numeric value
     * fails at that point.
     */
    private String productPrice;
    private String currentBuyCount;
    /**
     * A count kept apart from currentBuyCount; both are stored exactly as given.
     */
    private String count;
    // 单期价格
    private int singlePrice;

    /**
     * Unlike the string fields, this defaults to zero when never set.
     */
    public int getSinglePrice() {
        return singlePrice;
    }

    public void setSinglePrice(int singlePrice) {
        this.singlePrice = singlePrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
