/*
 * Holds the detail of one group-buy product as private fields with paired getters and setters. It
 * covers the product id, name, title, head image, two prices and two lists of strings.
 */
package com.fenledex.shdb.bean;

import java.util.List;

/**
 * 拼购详情
 */
public class GroupProductsDetail {

    private int fkProductId;
    private String productName;
    private String headImage;
    private String productTitle;
    /**
     * Price kept as text, unlike the int single price below, so callers must parse it before any
     * arithmetic.
     */
    private String spellbuyPrice;
    private int spSinglePrice;

    /**
     * Null until set; the getter hands back this same list, so a caller's changes show here.
     */
    private List<String> imageList;
    /**
     * One string per detail entry, stored and returned as given.
     */
    private List<String> productDetailUrl;

    public List<String> getProductDetailUrl() {
        return productDetailUrl;
    }

    public void setProductDetailUrl(List<String> productDetailUrl) {
        this.productDetailUrl = productDetailUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public int getSpSinglePrice() {
        return spSinglePrice;
    }

    public void setSpSinglePrice(int spSinglePrice) {
        this.spSinglePrice = spSinglePrice;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getSpellbuyPrice() {
        return spellbuyPrice;
    }

    public void setSpellbuyPrice(String spellbuyPrice) {
        this.spellbuyPrice = spellbuyPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getFkProductId() {
        return fkProductId;
    }

    public void setFkProductId(int fkProductId) {
        this.fkProductId = fkProductId;
    }
}
