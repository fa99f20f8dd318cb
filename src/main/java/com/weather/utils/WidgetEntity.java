/*
 * Holds one city's forecast as plain strings plus one long time stamp, with no parsing, checking
 * or defaults, so a field that is never set stays null and lastUpdateTime stays 0. The numbered
 * families temp, weather, weather_img and wind keep one value per slot. The tests read weather_img
 * by day and time of day: the day icon of day N comes from weather_img(2N-1), so day5 uses
 * weather_img9, and tonight's icon comes from weather_img2. Values such as current_temp, humidity
 * and publish_time arrive already formatted for display.
 */
package com.weather.utils;

/**
 * 小部件和天气页面使用的一个城市的天气数据，由FileUtil从预报文件中填充。
 */
public class WidgetEntity {

	/**
	 * Holds the display name of the city, not its code; FileUtilTest expects a Chinese name here
	 * after parsing.
	 */
	private String city;
	private String cityCode;
	/**
	 * Holds the forecast date as text. FileUtilTest appends " 08:30" and parses the result with
	 * the pattern yyyy年MM月dd日 HH:mm, so the value holds year, month and day in that form.
	 */
	private String date_y;
	private String week;
	private String temp1;
	private String temp2;
	private String temp3;
	private String temp4;
	private String temp5;
	private String temp6;
	private String weather1;
	private String weather2;
	private String weather3;
	private String weather4;
	private String weather5;
	private String weather6;
	/**
	 * Holds today's daytime weather number as text. ForecastUtil turns "3" into
	 * icon_weather_day_03 and the rain background, and turns a null value into type 0.
	 */
	private String weather_img1;
	/**
	 * Holds tonight's weather number. "99" makes ForecastUtil fall back to weather_img1 at night,
	 * while a real number such as "18" is used as it is.
	 */
	private String weather_img2;
	/**
	 * Holds the day icon number for day2. Unlike the first day it is read at any hour, so day2
	 * shows a day icon even at night.
	 */
	private String weather_img3;
	private String weather_img4;
	private String weather_img5;
	private String weather_img6;
	private String weather_img7;
	private String weather_img8;
	/**
	 * Holds the day icon number for day5, following the 2N-1 pattern.
	 */
	private String weather_img9;
	private String weather_img10;
	private String weather_img11;
	private String weather_img12;
	private String wind1;
	private String wind2;
	private String wind3;
	private String wind4;
	private String wind5;
	private String wind6;
	private String index;
	private String index_d;
	private String index_uv;
	private String index_xc;
	private String index_tr;
	private String index_co;
	private String index_cl;
	private String index_ls;
	private String index_ag;
	private String index48;
	/**
	 * Holds display text such as "-4°". FileUtil keeps this value inside today's range and
	 * replaces a missing or out-of-range reading with a value from that range.
	 */
	private String current_temp;
	/**
	 * Holds a full label such as "湿度  45%", not a bare percentage.
	 */
	private String humidity;
	/**
	 * Holds a full label such as "发布时间: 08:30"; the time comes from the today file.
	 */
	private String publish_time;
	/**
	 * Holds milliseconds since the epoch for date_y at the published time, read in the default
	 * time zone.
	 */
	private long lastUpdateTime;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDate_y() {
		return date_y;
	}

	public void setDate_y(String date_y) {
		this.date_y = date_y;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getTemp1() {
		return temp1;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public String getTemp3() {
		return temp3;
	}

	public void setTemp3(String temp3) {
		this.temp3 = temp3;
	}

	public String getTemp4() {
		return temp4;
	}

	public void setTemp4(String temp4) {
		this.temp4 = temp4;
	}

	public String getTemp5() {
		return temp5;
	}

	public void setTemp5(String temp5) {
		this.temp5 = temp5;
	}

	public void setTemp6(String temp6) {
		this.temp6 = temp6;
	}

	public String getWeather1() {
		return weather1;
	}

	public void setWeather1(String weather1) {
		this.weather1 = weather1;
	}

	public String getWeather2() {
		return weather2;
	}

	public void setWeather2(String weather2) {
		this.weather2 = weather2;
	}

	public String getWeather3() {
		return weather3;
	}

	public void setWeather3(String weather3) {
		this.weather3 = weather3;
	}

	public void setWeather4(String weather4) {
		this.weather4 = weather4;
	}

	public void setWeather5(String weather5) {
		this.weather5 = weather5;
	}

	public void setWeather6(String weather6) {
		this.weather6 = weather6;
	}

	public String getWeather_img1() {
		return weather_img1;
	}

	public void setWeather_img1(String weather_img1) {
		this.weather_img1 = weather_img1;
	}

	public String getWeather_img2() {
		return weather_img2;
	}

	public void setWeather_img2(String weather_img2) {
		this.weather_img2 = weather_img2;
	}

	public String getWeather_img3() {
		return weather_img3;
	}

	public void setWeather_img3(String weather_img3) {
		this.weather_img3 = weather_img3;
	}

	public void setWeather_img4(String weather_img4) {
		this.weather_img4 = weather_img4;
	}

	public String getWeather_img5() {
		return weather_img5;
	}

	public void setWeather_img5(String weather_img5) {
		this.weather_img5 = weather_img5;
	}

	public void setWeather_img6(String weather_img6) {
		this.weather_img6 = weather_img6;
	}

	public String getWeather_img7() {
		return weather_img7;
	}

	public void setWeather_img7(String weather_img7) {
		this.weather_img7 = weather_img7;
	}

	public void setWeather_img8(String weather_img8) {
		this.weather_img8 = weather_img8;
	}

	public String getWeather_img9() {
		return weather_img9;
	}

	public void setWeather_img9(String weather_img9) {
		this.weather_img9 = weather_img9;
	}

	public void setWeather_img10(String weather_img10) {
		this.weather_img10 = weather_img10;
	}

	public String getWeather_img11() {
		return weather_img11;
	}

	public void setWeather_img11(String weather_img11) {
		this.weather_img11 = weather_img11;
	}

	public void setWeather_img12(String weather_img12) {
		this.weather_img12 = weather_img12;
	}

	public String getWind1() {
		return wind1;
	}

	public void setWind1(String wind1) {
		this.wind1 = wind1;
	}

	public void setWind2(String wind2) {
		this.wind2 = wind2;
	}

	public void setWind3(String wind3) {
		this.wind3 = wind3;
	}

	public void setWind4(String wind4) {
		this.wind4 = wind4;
	}

	public void setWind5(String wind5) {
		this.wind5 = wind5;
	}

	public void setWind6(String wind6) {
		this.wind6 = wind6;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getIndex_d() {
		return index_d;
	}

	public void setIndex_d(String index_d) {
		this.index_d = index_d;
	}

	public String getIndex_uv() {
		return index_uv;
	}

	public void setIndex_uv(String index_uv) {
		this.index_uv = index_uv;
	}

	public String getIndex_xc() {
		return index_xc;
	}

	public void setIndex_xc(String index_xc) {
		this.index_xc = index_xc;
	}

	public String getIndex_tr() {
		return index_tr;
	}

	public void setIndex_tr(String index_tr) {
		this.index_tr = index_tr;
	}

	public String getIndex_co() {
		return index_co;
	}

	public void setIndex_co(String index_co) {
		this.index_co = index_co;
	}

	public String getIndex_cl() {
		return index_cl;
	}

	public void setIndex_cl(String index_cl) {
		this.index_cl = index_cl;
	}

	public String getIndex_ls() {
		return index_ls;
	}

	public void setIndex_ls(String index_ls) {
		this.index_ls = index_ls;
	}

	public String getIndex_ag() {
		return index_ag;
	}

	public void setIndex_ag(String index_ag) {
		this.index_ag = index_ag;
	}

	public String getIndex48() {
		return index48;
	}

	public void setIndex48(String index48) {
		this.index48 = index48;
	}

	public String getCurrent_temp() {
		return current_temp;
	}

	public void setCurrent_temp(String current_temp) {
		this.current_temp = current_temp;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
