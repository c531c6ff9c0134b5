package com.fenledex.shdb.interf;

/**
 * Callback that delivers the chosen bank to the implementer as a string.
 */
public interface SelectBank {

	/**
	 * @param bank
	 * 选择银行的回调
	 */
	public void getSelectBank(String bank);
	
}
