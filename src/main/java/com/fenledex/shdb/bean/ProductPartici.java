/*
 * Read-only participation row: buyer id, face, name, buy date and count, plus ip_location and
 * ip_address strings. userId is an int here, while GoodOpenPublicList and LastPublic keep it as a
 * string.
 */
package com.fenledex.shdb.bean;

/**
 * 参与记录 (product/participateList)
 */
public class ProductPartici {
	private int userId;
	private String userFace;
	private String userName;
	private String buyDate;
	private int buyCount;
	private String ip_location;
	private String ip_address;

	public int getUserId() {
		return userId;
	}

	public String getUserFace() {
		return userFace;
	}

	public String getUserName() {
		return userName;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public String getIp_location() {
		return ip_location;
	}

	public String getIp_address() {
		return ip_address;
	}
}
