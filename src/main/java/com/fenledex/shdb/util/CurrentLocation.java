/*
 * Reads the device's last known position once, at construction, and reports it as latitude and
 * longitude strings or as a geocoded address. The constructor picks the best enabled provider for
 * fine accuracy at low power and caches its last fix. The later getters request no new fix, so
 * they report that snapshot. getCurrentLocation asks a Geocoder for up to five addresses and
 * builds its text from the first one.
 */
package com.fenledex.shdb.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**获取本机地理位置信息
 */
public class CurrentLocation {
	private Context context; 
	private Location location; 
	private String lat;
	private double latitude;
	private double longitude;
	private String lng;
	private String getlocation="";
	private String placename="";
	private String latLongString="";
	public CurrentLocation(Context context) {
		this.context = context;
		LocationManager loctManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);//设置为最大精度
		criteria.setAltitudeRequired(false);//不获取海拔信息
		criteria.setBearingRequired(false);// 不获取方位信息  
		criteria.setCostAllowed(true);//是否允许付费    
		criteria.setPowerRequirement(Criteria.POWER_LOW);//使用省电模式    
		// Passing true limits the choice to enabled providers. With none enabled, location stays
		// null.
		String provider = loctManager.getBestProvider(criteria, true); // 获得当前的位置提供者           
		if (provider != null) // 所有位置提供者都关闭时没有位置
			location = loctManager.getLastKnownLocation(provider); // 获得当前的位置
	}  
	
	public String getCurrentLocation(){    
		getlocation=updateWithNewLocation(location,context);
		return getlocation; 
	}
	public String getCurrentLat(){
		lat = getLat(location,context);
		return lat+"";
    }
	/**
	 * If there is no location or context, latitude keeps its earlier value, which starts at 0.0,
	 * so the result is "0.0".
	 */
	public String getLat(Location location,Context context){
		if (location != null && context != null) { 
			latitude=location.getLatitude();
		} 
    	return ""+latitude;
    }
	public String getCurrentLng(){    
		lng = getLng(location,context);    
		return lng+"";    
	}
	/**
	 * Same fallback as getLat: with no location the result is the earlier longitude, which starts
	 * at "0.0".
	 */
	public String getLng(Location location,Context context){    
		if (location != null && context != null) { 
			longitude=location.getLongitude();
		} 
		return ""+longitude;    
	}
	// 更新 Location 
	public String updateWithNewLocation(Location location, Context context) {   
		if (location != null && context != null) { 
			//获得Location的各项信息
			double lat = location.getLatitude(); 
			double lng = location.getLongitude(); 
			// 使用 Geocoder 对象将 Location 中的经纬度转换成具体的地址信息 
			Geocoder gc = new Geocoder(context); 
			List<Address> places = null; 
			try{
				// If the lookup throws, the trace is printed and places stays null, so no address
				// is taken.
				places = gc.getFromLocation(location.getLatitude(),location.getLongitude(), 5); 		System.out.println(places.size()+"");
			}catch(Exception e){
				e.printStackTrace();
			}
			// The first address's first three lines are joined with commas and a line separator.
			if (places != null && places.size() > 0) {
				//获取模糊的地理位置名称信息
				placename = places.get(0).getAddressLine(0) + ", "
						+ System.getProperty("line.separator")
						+ places.get(0).getAddressLine(1) + ", "
						+ places.get(0).getAddressLine(2); 
			}   //显示经纬度的详细信息
			// Only placename is returned. The coordinate text, or the failure text, is kept only
			// in latLongString.
			latLongString = "纬度:" + lat +"\n经度:" + lng; } else {
				latLongString = "无法获取地理信息"; } 
		// Without a location or an address, this returns the previous placename, which is "" at
		// first.
		return placename;
	} 

}
