/*
 * Declares CITY_DATA, a constant whose value repeats its own name.
 */
package com.fenledex.shdb.interf;

public interface CongfigName {
	
	public static final String CITY_DATA = "CITY_DATA";
	
}
