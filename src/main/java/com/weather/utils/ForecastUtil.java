/*
 * Maps weather data to display resources and values: numeric weather codes held in a WidgetEntity
 * to icon and background drawables, week names to indices and back, digits to digit images, and
 * temperature range strings to an in-range check or a random in-range value. Several lookups
 * choose day or night variants through YongUtil.isDaytime. The range helpers parse strings shaped
 * like 10℃~-10℃ and are called by FileUtil when it builds the current temperature.
 */
package com.weather.utils;

import yong.desk.weather.google.R;

/**
 * 
 * @Description: 天气预报工具类，主要是获取天气预报文件中的数据进行转换，给天气
 * 小部件和天气详细预报页面使用，包括获得对应图标、文字，一些选项随机生成。
 */
public class ForecastUtil {
	/**
	 * Returns 0 when img1 is null; otherwise img1 when YongUtil.isDaytime() is true and img2 when
	 * it is false, falling back to img1 when the chosen code is 99.
	 */
	public static int getTodayWeatherImgType(WidgetEntity widgetEntity) {
		String weatherImg;// 这里是指当天的天气图标编号
		boolean day = YongUtil.isDaytime();
		weatherImg = "0";
		int imgTypeID = Integer.valueOf(weatherImg);
		// 没有天气数据时返回默认编号
		if (widgetEntity.getWeather_img1()==null) {
		    return imgTypeID;
		}
		if (day) {
			weatherImg = widgetEntity.getWeather_img1();
		} else {
			weatherImg = widgetEntity.getWeather_img2();
		}
		if (weatherImg.equals("99")) {
			weatherImg = widgetEntity.getWeather_img1();
		}
		imgTypeID = Integer.valueOf(weatherImg);
		return imgTypeID;
	}

	public static int getCurWeatherBg(int weatherImageId) {
		int imgBgResID = R.drawable.bg_sunny_day;
		boolean day = YongUtil.isDaytime();
		// 按天气编号选择背景
		switch (weatherImageId) {
			case 0:
				if (day) {
					imgBgResID = R.drawable.bg_sunny_day;
				} else {
					imgBgResID = R.drawable.bg_sunny_night;
				}
				break;
			case 1:
				if (day) {
					imgBgResID = R.drawable.bg_cloudy_day;
				} else {
					imgBgResID = R.drawable.bg_cloudy_night;
				}
				break;
			case 2:
				if (day) {
					imgBgResID = R.drawable.bg_cloudy_day;
				} else {
					imgBgResID = R.drawable.bg_cloudy_night;
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 19:
			case 22:
			case 23:
			case 24:
			case 25:
			case 21:
				if (day) {// 雨天
					imgBgResID = R.drawable.bg_rain_day;
				} else {
					imgBgResID = R.drawable.bg_rain_night;
				}
				break;
			case 27:
			case 28:
			case 26:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				imgBgResID = R.drawable.bg_snow_day;
				break;
			case 18:
				imgBgResID = R.drawable.bg_foggy_day;
				break;

			case 20:
			case 29:
			case 30:
			case 31:
				imgBgResID = R.drawable.bg_sand_storm;
				break;
			default:// 默认晴
				if (day) {
					imgBgResID = R.drawable.bg_sunny_day;
				} else {
					imgBgResID = R.drawable.bg_sunny_night;
				}
				break;
		}
		return imgBgResID;
	}

	/**
	 * 根据当天的天气标识符和whichDay参数获取对应当天，当前或未来几天的天气图片id
	 * 
	 * @param widgetEntity
	 *            存储从服务器更新下来的天气数据的实体类
	 * @param whichDay
	 *            区分当前或者第一天、第二天、三天的天气
	 */
	public static int getWeatherBitMapResource(WidgetEntity widgetEntity, String whichDay) {
		// The 00 day icon is returned when img1 is null, for an unrecognised whichDay because the
		// code string stays 0, and for codes outside 0 to 31.
		int imgResID = R.drawable.icon_weather_day_00;
		boolean day = YongUtil.isDaytime();
		String weatherImgString = "0";// 这里是指当天的天气图标编号
		// 有天气数据时才根据编号选择图标
		if (widgetEntity.getWeather_img1()!=null) {
			// day1 picks today's code the same way as getTodayWeatherImgType, while day2 to day6
			// take img3, img5, img7, img9 and img11, one odd-numbered code per later day.
			if (whichDay.equals("day1")) {
				if (day) {
					weatherImgString = widgetEntity.getWeather_img1();
				} else {
					weatherImgString = widgetEntity.getWeather_img2();
				}
				if (weatherImgString.equals("99")) {
					weatherImgString = widgetEntity.getWeather_img1();
				}
			} else if (whichDay.equals("day2")) {
				weatherImgString = widgetEntity.getWeather_img3();
			} else if (whichDay.equals("day3")) {
				weatherImgString = widgetEntity.getWeather_img5();
			} else if (whichDay.equals("day4")) {
				weatherImgString = widgetEntity.getWeather_img7();
			} else if (whichDay.equals("day5")) {
				weatherImgString = widgetEntity.getWeather_img9();
			} else if (whichDay.equals("day6")) {
				weatherImgString = widgetEntity.getWeather_img11();
			}
			int weatherImg = Integer.parseInt(weatherImgString);// 转换为int

			switch (weatherImg) {
				// Night icons exist only for codes 0, 1, 3, 13 and 18 and are used only for day1
				// at night; the other days always get the day icon.
				case 0:
					if (whichDay.equals("day1")) {
						if (day) {
							imgResID = R.drawable.icon_weather_day_00;
						} else {
							imgResID = R.drawable.icon_weather_night_00;
						}
					} else {
						imgResID = R.drawable.icon_weather_day_00;
					}
					break;
				case 1:
					if (whichDay.equals("day1")) {
						if (day) {
							imgResID = R.drawable.icon_weather_day_01;
						} else {
							imgResID = R.drawable.icon_weather_night_01;
						}
					} else {
						imgResID = R.drawable.icon_weather_day_01;
					}
					break;
				case 2:
					imgResID = R.drawable.icon_weather_day_02;
					break;
				case 3:
					if (whichDay.equals("day1")) {
						if (day) {
							imgResID = R.drawable.icon_weather_day_03;
						} else {
							imgResID = R.drawable.icon_weather_night_03;
						}
					} else {
						imgResID = R.drawable.icon_weather_day_03;
					}
					break;
				case 4:
					imgResID = R.drawable.icon_weather_day_04;
					break;
				case 5:
					imgResID = R.drawable.icon_weather_day_05;
					break;
				case 6:
					imgResID = R.drawable.icon_weather_day_06;
					break;
				case 7:
					imgResID = R.drawable.icon_weather_day_07;
					break;
				case 8:
					imgResID = R.drawable.icon_weather_day_08;
					break;
				case 9:
					imgResID = R.drawable.icon_weather_day_09;
					break;
				case 10:
					imgResID = R.drawable.icon_weather_day_10;
					break;
				case 11:
					imgResID = R.drawable.icon_weather_day_11;
					break;
				case 12:
					imgResID = R.drawable.icon_weather_day_12;
					break;
				case 13:
					if (whichDay.equals("day1")) {
						if (day) {
							imgResID = R.drawable.icon_weather_day_13;
						} else {
							imgResID = R.drawable.icon_weather_night_13;
						}
					} else {
						imgResID = R.drawable.icon_weather_day_13;
					}
					break;
				case 14:
					imgResID = R.drawable.icon_weather_day_14;
					break;
				case 15:
					imgResID = R.drawable.icon_weather_day_15;
					break;
				case 16:
					imgResID = R.drawable.icon_weather_day_16;
					break;
				case 17:
					imgResID = R.drawable.icon_weather_day_17;
					break;
				case 18:
					if (whichDay.equals("day1")) {
						if (day) {
							imgResID = R.drawable.icon_weather_day_18;
						} else {
							imgResID = R.drawable.icon_weather_night_18;
						}
					} else {
						imgResID = R.drawable.icon_weather_day_18;
					}
					break;
				case 19:
					imgResID = R.drawable.icon_weather_day_19;
					break;
				case 20:
					imgResID = R.drawable.icon_weather_day_20;
					break;
				case 21:
					imgResID = R.drawable.icon_weather_day_21;
					break;
				case 22:
					imgResID = R.drawable.icon_weather_day_22;
					break;
				case 23:
					imgResID = R.drawable.icon_weather_day_23;
					break;
				case 24:
					imgResID = R.drawable.icon_weather_day_24;
					break;
				case 25:
					imgResID = R.drawable.icon_weather_day_25;
					break;
				case 26:
					imgResID = R.drawable.icon_weather_day_26;
					break;
				case 27:
					imgResID = R.drawable.icon_weather_day_27;
					break;
				case 28:
					imgResID = R.drawable.icon_weather_day_28;
					break;
				case 29:
					imgResID = R.drawable.icon_weather_day_29;
					break;
				case 30:
					imgResID = R.drawable.icon_weather_day_30;
					break;
				case 31:
					imgResID = R.drawable.icon_weather_day_31;
					break;
				default:
					break;
			}

		}

		return imgResID;

	}

	/**
	 * 根据星期字符串返回对应的序号
	 * 
	 * @param week
	 *            星期字符串，例如：星期一
	 */
	public static int getWeekIndexByString(String week) {
		// Any string other than the seven week names returns 0, the same index as Sunday.
		int index = 0;
		/*
		 * 0 星期日 1 星期一 2 星期二 3 星期三 4 星期四 5 星期五 6 星期六
		 */
		if (week.equals("星期日")) {
			index = 0;
		} else if (week.equals("星期一")) {
			index = 1;
		} else if (week.equals("星期二")) {
			index = 2;
		} else if (week.equals("星期三")) {
			index = 3;
		} else if (week.equals("星期四")) {
			index = 4;
		} else if (week.equals("星期五")) {
			index = 5;
		} else if (week.equals("星期六")) {
			index = 6;
		}
		return index;
	}

	/**
	 * 根据序号返回对应的星期字符串
	 * 
	 * @param week
	 *            星期序号，0为星期日
	 */
	public static String getWeekStringByIndex(int week) {
		// Indexes outside 0 to 6 keep this default, so 7 gives 星期一 rather than wrapping to Sunday;
		// for 0 to 6 this inverts getWeekIndexByString.
		String weekString = "星期一";
		/*
		 * 0 星期日 1 星期一 2 星期二 3 星期三 4 星期四 5 星期五 6 星期六
		 */
		switch (week) {
			case 0:
				weekString = "星期日";
				break;
			case 1:
				weekString = "星期一";
				break;
			case 2:
				weekString = "星期二";
				break;
			case 3:
				weekString = "星期三";
				break;
			case 4:
				weekString = "星期四";
				break;
			case 5:
				weekString = "星期五";
				break;
			case 6:
				weekString = "星期六";
				break;

			default:
				break;
		}
		return weekString;
	}

	/**
	 * 根据气温区间取一个区间内的气温
	 * 
	 * @param tempString
	 *            气温字符串,例如：10℃~-10℃
	 * @return 返回min~max之间的随机值
	 */
	public static int getMidTemp(String tempString) {
		// For 10℃~-10℃ the first ℃ is at index 2, so min is 10; skipping ℃~ and dropping the final
		// ℃ gives -10 for max, and the swap makes the range -10 to 10. The string must have
		// exactly these separators with integers between them, or parsing throws.
		int firstTempEnd = tempString.indexOf("℃");
		String minTemp = tempString.substring(0, firstTempEnd);
		String maxTemp = tempString.substring(firstTempEnd + 2, tempString.length() - 1);
		int min = Integer.valueOf(minTemp);
		int max = Integer.valueOf(maxTemp);
		if (min > max) {
			int temp = min;
			min = max;
			max = temp;
		}
		// Flooring min plus Math.random() times the width plus one yields each integer from min to
		// max inclusive: for -10 to 10 the result is floor(-10 + 21r), and a range like 3℃~3℃
		// always gives 3.
		return (int) Math.floor(min + (max - min + 1) * Math.random()); 
	}
	
	/**
	 * 检查当前气温是否在区间内，即检查当前气温值的正确性
	 * @param tempString 气温区间值，例如：10℃~-10℃
	 * @param curtemp 当前气温值
	 * @return
	 */
	public static boolean checkTempIsRight(String tempString,String curtemp) {
		boolean issuccess = false;
		int firstTempEnd = tempString.indexOf("℃");
		String minTemp = tempString.substring(0, firstTempEnd);
		String maxTemp = tempString.substring(firstTempEnd + 2, tempString.length() - 1);
		int min = Integer.valueOf(minTemp);
		int max = Integer.valueOf(maxTemp);
		// Swapping lets the two temperatures come in either order, and the test below is inclusive
		// at both ends: for 10℃~-10℃, both -10 and 10 pass while 11 does not.
		if (min > max) {
			int temp = min;
			min = max;
			max = temp;
		}
		// curtemp must be a plain integer string; a degree sign or other text makes
		// Integer.valueOf throw NumberFormatException.
		int cur = Integer.valueOf(curtemp);
		if(cur>=min&&cur<=max){
			issuccess=true;
		}
		
		return issuccess; 
	}

	/**
	 * 根据传入的整型参数返回对应整型图标id
	 * 
	 * @param num
	 */
	public static int getImageNumber(int num) {
		// Any value outside 0 to 8, including negatives and numbers above 9, gets the 9 digit
		// image, so callers pass a single digit.
		int imgId = R.drawable.widget_num_9;
		switch (num) {
			case 0:
				imgId = R.drawable.widget_num_0;
				break;
			case 1:
				imgId = R.drawable.widget_num_1;
				break;
			case 2:
				imgId = R.drawable.widget_num_2;
				break;
			case 3:
				imgId = R.drawable.widget_num_3;
				break;
			case 4:
				imgId = R.drawable.widget_num_4;
				break;
			case 5:
				imgId = R.drawable.widget_num_5;
				break;
			case 6:
				imgId = R.drawable.widget_num_6;
				break;
			case 7:
				imgId = R.drawable.widget_num_7;
				break;
			case 8:
				imgId = R.drawable.widget_num_8;
				break;

			case 9:
			default:
				imgId = R.drawable.widget_num_9;
				break;
		}
		return imgId;

	}

}
