/*
 * Read-only record of one past draw of a product: period, announce time, winner, winning number
 * and the winner's purchase count.
 */
package com.fenledex.shdb.bean;

/**
 * 往期揭晓 (product/announceDetailsList)
 */
public class GoodOpenPublicList {
	private int productPeriod;
	private String announcedTime;
	private String userName;
	private String userId;
	private String randomNumber;
	private int buyNumberCount;
	private int sscNumber;
	private String userFace;
	/**
	 * An int here, while OneClasifyResult keeps the same key as a string.
	 */
	private int spellbuyProductId;

	public int getProductPeriod() {
		return productPeriod;
	}

	public String getAnnouncedTime() {
		return announcedTime;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getRandomNumber() {
		return randomNumber;
	}

	public int getBuyNumberCount() {
		return buyNumberCount;
	}

	public int getSscNumber() {
		return sscNumber;
	}

	public String getUserFace() {
		return userFace;
	}

	public int getSpellbuyProductId() {
		return spellbuyProductId;
	}
}
