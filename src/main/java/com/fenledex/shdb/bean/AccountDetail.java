/*
 * Read-only holder for one account entry; type, date and money are all strings, with getters and
 * no setters.
 */
package com.fenledex.shdb.bean;

/**
 * 收支明细 (user/accountDetailList)
 */
public class AccountDetail {
	private String interfaceType;
	private String date;
	private String money;

	public String getInterfaceType() {
		return interfaceType;
	}

	public String getDate() {
		return date;
	}

	public String getMoney() {
		return money;
	}
}
