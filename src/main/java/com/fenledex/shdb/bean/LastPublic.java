/*
 * Read-only record of the latest draw: winner name, id and face image, winning number, announce
 * time and dateSum. Every field is a string, including the purchase count, which
 * GoodOpenPublicList keeps as an int.
 */
package com.fenledex.shdb.bean;

/**
 * 最新揭晓 (latestLottery of product/details)
 */
public class LastPublic {
	private String randomNumber;
	private String userName;
	private String buyNumberCount;
	private String announcedTime;
	private String dateSum;
	private String userFace;
	private String userId;

	public String getRandomNumber() {
		return randomNumber;
	}

	public String getUserName() {
		return userName;
	}

	public String getBuyNumberCount() {
		return buyNumberCount;
	}

	public String getAnnouncedTime() {
		return announcedTime;
	}

	public String getDateSum() {
		return dateSum;
	}

	public String getUserFace() {
		return userFace;
	}

	public String getUserId() {
		return userId;
	}
}
