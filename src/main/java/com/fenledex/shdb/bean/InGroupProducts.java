/*
 * Describes one product in a group-buy round: ids, prices, period, status, mode and the list of
 * participants, each held as a nested ParticipateJSONList. Both classes extend Entity. The outer
 * class keeps private fields behind getter and setter pairs, while the nested class keeps public
 * fields and also offers accessors for them.
 */
package com.fenledex.shdb.bean;

import java.util.List;

/**
 * 所有的集播类
 */
public class InGroupProducts extends Entity{

    //商品ID
    private int spellbuyProductId;
    /**
     * A second id besides spellbuyProductId; the two are stored and set independently, so neither
     * is derived from the other.
     */
    private int productId;
    private int productPrice;
    // 集播单价
    private int singlePrice;

    // 期数
    private int productPeriod;
    // 0 预告，1拼购中，2锁定，3开奖
    private int spStatus;
    //名字
    private String productName;
    //头图
    private String headImage;
    //标题
    private String productTitle;
    // 已购（人次）
    private int currentBuyCount;
    //模式
    private int mode;
    /**
     * Free text stored as received; nothing in this class reads or checks it.
     */
    private String haiCommand;
    // 购买列表（用户id，用户头像，购买时间）
    private List<ParticipateJSONList> participateJSONList;

    public int getSpellbuyProductId() {
        return spellbuyProductId;
    }

    public void setSpellbuyProductId(int spellbuyProductId) {
        this.spellbuyProductId = spellbuyProductId;
    }

    public int getSinglePrice() {
        return singlePrice;
    }

    public void setSinglePrice(int singlePrice) {
        this.singlePrice = singlePrice;
    }

    public String getHaiCommand() {
        return haiCommand;
    }

    public void setHaiCommand(String haiCommand) {
        this.haiCommand = haiCommand;
    }

    public int getProductPeriod() {
        return productPeriod;
    }

    public void setProductPeriod(int productPeriod) {
        this.productPeriod = productPeriod;
    }

    /**
     * Returns the raw status code; the setter accepts any int, so values outside the 0 to 3 listed
     * at the field are not rejected.
     */
    public int getSpStatus() {
        return spStatus;
    }

    public void setSpStatus(int spStatus) {
        this.spStatus = spStatus;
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

    public int getCurrentBuyCount() {
        return currentBuyCount;
    }

    public void setCurrentBuyCount(int currentBuyCount) {
        this.currentBuyCount = currentBuyCount;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Returns the stored list itself, which is null if never set, so callers that iterate it must
     * allow for null.
     */
    public List<ParticipateJSONList> getParticipateJSONList() {
        return participateJSONList;
    }

    public void setParticipateJSONList(List<ParticipateJSONList> participateJSONList) {
        this.participateJSONList = participateJSONList;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * A non-static inner class, so creating a participant needs an enclosing InGroupProducts
     * instance.
     */
    public class ParticipateJSONList extends Entity{
        //购买编号
        public int buyId;
        // 购买的人次
        public int buyCount;
        //购买用户编号
        public int userId;
        //购买用户名
        public String userName;
        //用户图像
        public String userFace;
        //购买时间
        public String buyDate;
        //1未中，2中
        public int spWinningStatus;
        /**
         * Public fields spelled with underscores; their getters and setters keep that same
         * spelling.
         */
        public String ip_address;
        public String ip_location;

        public String getIp_address() {
            return ip_address;
        }

        public void setIp_address(String ip_address) {
            this.ip_address = ip_address;
        }

        public int getBuyId() {
            return buyId;
        }

        public void setBuyId(int buyId) {
            this.buyId = buyId;
        }

        public int getBuyCount() {
            return buyCount;
        }

        public void setBuyCount(int buyCount) {
            this.buyCount = buyCount;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserFace() {
            return userFace;
        }

        public void setUserFace(String userFace) {
            this.userFace = userFace;
        }

        public String getBuyDate() {
            return buyDate;
        }

        public void setBuyDate(String buyDate) {
            this.buyDate = buyDate;
        }

        public int getSpWinningStatus() {
            return spWinningStatus;
        }

        /**
         * Stores the value as given; only 1 and 2 are described at the field, and nothing here
         * rejects other values.
         */
        public void setSpWinningStatus(int spWinningStatus) {
            this.spWinningStatus = spWinningStatus;
        }

        public String getIp_location() {
            return ip_location;
        }

        public void setIp_location(String ip_location) {
            this.ip_location = ip_location;
        }
    }


}
