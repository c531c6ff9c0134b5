/*
 * Read-only row of the lucky-draw list: product, period, price, status, winner, purchase count,
 * winning number and end time.
 */
package com.fenledex.shdb.bean;

/**
 * 幸运揭晓列表 (product/luckList); spellbuyEndTime is epoch ms
 */
public class LuckyPageListData {
	private String productImg;
	private String productName;
	private int productPeriod;
	private String productPrice;
	private int spStatus;
	private String userName;
	private int buyNumberCount;
	private String randomNumber;
	private String spellbuyEndDate;
	/**
	 * A string here, unlike the long in GoodsDetails, so callers must parse it before treating it
	 * as a time.
	 */
	private String spellbuyEndTime;
	private int spellbuyProductId;

	public String getProductImg() {
		return productImg;
	}

	public String getProductName() {
		return productName;
	}

	public int getProductPeriod() {
		return productPeriod;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public int getSpStatus() {
		return spStatus;
	}

	public String getUserName() {
		return userName;
	}

	public int getBuyNumberCount() {
		return buyNumberCount;
	}

	public String getRandomNumber() {
		return randomNumber;
	}

	public String getSpellbuyEndDate() {
		return spellbuyEndDate;
	}

	public String getSpellbuyEndTime() {
		return spellbuyEndTime;
	}

	public int getSpellbuyProductId() {
		return spellbuyProductId;
	}
}
