package com.evmenex.showbaby.utils;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * The Chinese lunar date of a day, as "甲辰年正月初一": the year's stem and branch, then the month
 * and the day.
 */
public class TimeChange {
	private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
	private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] TENS = { "初", "十", "廿", "三" };
	private static final String[] UNITS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	/** The day of each month on which its second sign begins, January first. */
	private static final int[] SIGN_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private static final String[] SIGNS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	private final int year, month, day;
	private final boolean leap;

	public TimeChange(Calendar cal) {
		ChineseCalendar c = new ChineseCalendar(cal.getTime());
		year = c.get(ChineseCalendar.YEAR);
		month = c.get(ChineseCalendar.MONTH);
		day = c.get(ChineseCalendar.DAY_OF_MONTH);
		leap = c.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
	}

	@Override
	public String toString() {
		String d = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十" : TENS[day / 10] + UNITS[day % 10];
		return "" + STEMS.charAt((year - 1) % 10) + BRANCHES.charAt((year - 1) % 12) + "年" + (leap ? "闰" : "")
				+ MONTHS[month] + "月" + d;
	}

	/** The star sign of the day, for example 白羊座 for April 1. */
	public static String getConstellation(Calendar cal) {
		int m = cal.get(Calendar.MONTH);
		return SIGNS[cal.get(Calendar.DAY_OF_MONTH) < SIGN_START[m] ? m : m + 1];
	}
}
