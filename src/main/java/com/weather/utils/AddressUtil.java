/*
 * Looks up a place name for a latitude and longitude. It fetches the text at the geo URL, walks a
 * fixed chain of JSON objects down to the locality, and stores the city and district names in
 * fields for the getters to read. Each call returns the same instance, so names from an earlier
 * call stay when a later call fails.
 */
package com.weather.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：根据经纬度，通过GoogleMap的geo服务获取城市名和区县名。
 */
public class AddressUtil {

	// 城市名，如北京市
	private String city = "";
	// 区县名，如海淀区
	private String address2 = "";

	/**
	 * 根据经纬度获取地址信息
	 * 
	 * @param latitude
	 * @param longitude
	 * @return 地址信息，取不到时城市名和区县名为""
	 */
	public AddressUtil getAddress(double latitude, double longitude) {
		String addressString = new WebAccessTools().getWebContent(
				YongUtil.getGeoUrl(latitude, longitude));
		if (addressString != null) {
			try {
				// Any missing key in this chain, or an empty Placemark array, throws before either
				// field is assigned, so both names keep their previous values.
				JSONObject locality = new JSONObject(addressString)
						.getJSONArray("Placemark").getJSONObject(0)
						.getJSONObject("AddressDetails")
						.getJSONObject("Country")
						.getJSONObject("AdministrativeArea")
						.getJSONObject("Locality");
				city = locality.optString("LocalityName");
				JSONObject dependent = locality.optJSONObject("DependentLocality");
				if (dependent != null) {
					address2 = dependent.optString("DependentLocalityName");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	public String getCity() {
		return city;
	}

	public String getAddress2() {
		return address2;
	}
}
