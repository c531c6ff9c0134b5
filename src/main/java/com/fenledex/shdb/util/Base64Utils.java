/*
 * Converts strings to and from Base64 text through android.util.Base64 with the DEFAULT flag,
 * using the platform default charset to turn text into bytes and back.
 */
package com.fenledex.shdb.util;

/**
 * 功能描述：Base64编码加密/解密
 */
public class Base64Utils {
	
	/**
	 * Base64编码,加密
	 * @param str
	 * @return
	 * @throws Exception 
	 */
	public static String base64Encode(String str) throws Exception{
		// When StringUtils.isEmpty accepts the input this returns null, while base64Decode returns
		// "" in the same case.
		if(StringUtils.isEmpty(str))
			return null;
		
		/**
		 * 基于Base64编码加密
		 */
		try{
			// DEFAULT wraps long output into lines and ends it with a newline.
			byte[] encoded=android.util.Base64.encode(str.getBytes(), android.util.Base64.DEFAULT);
			return new String(encoded);
		}catch (Exception e){
			throw new RuntimeException("Base64编码 加密 失败！");
		}
	}
	
	/**
	 * Base64解码
	 * @param str
	 * @return
	 * @throws Exception 
	 */
	public static String base64Decode(String str) throws Exception{
		if(StringUtils.isEmpty(str))
			return "";
		
		/**
		 * 解析被Base64编码后的字符串:
		 */
		try{
			byte[] decoded = android.util.Base64.decode(str,android.util.Base64.DEFAULT);
			return new String(decoded);
		}catch(Exception e){
			throw new RuntimeException("XML字符串Base64解码失败");
		}
	}

}
