package com.fenledex.shdb.interf;

/**
 * Callback that hands a phone number and password to the implementer.
 */
public interface LoginPhonePass {
	
	/**
	 * @param phone
	 * @param password
	 * 获取手机号和密码
	 */
	public void getPhonePassword(String phone,String password);
	
}
