/*
 * Read-only login result: profile fields plus the session token. Balance, commission points and
 * experience are strings, so any arithmetic needs parsing first.
 */
package com.fenledex.shdb.bean;

/**
 * 登录信息 (data of login/login)
 */
public class LoginData {
	private String userType;
	private String balance;
	private String userName;
	private String token;
	private String phone;
	private String faceImg;
	private String commissionPoints;
	private String experience;

	public String getUserType() {
		return userType;
	}

	public String getBalance() {
		return balance;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public String getPhone() {
		return phone;
	}

	public String getFaceImg() {
		return faceImg;
	}

	public String getCommissionPoints() {
		return commissionPoints;
	}

	public String getExperience() {
		return experience;
	}
}
