/*
 * Static helpers for strings: blank checks, comparing and formatting times, wrapping text in
 * colored font tags, and removing high code units from JSON text. The date readers take input like
 * /Date(1456906470000)/, cut out the number between the parentheses and treat it as epoch
 * milliseconds.
 */
package com.sytevio.sony_dpj_android.utils;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StringUtil {

	/**
	 * 私有化
	 * 
	 */
	private StringUtil() {
	}

	public static boolean isNull(String str) {
		// Whitespace-only strings count as null too, so "  " gives true.
		return str == null || str.trim().equals("");
	}

	/**
	 * 比较两个时间的先后
	 * 
	 * @param oldTime
	 *            newTime
	 * @return 如果oldTime 早于 newTime 返回true
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean compareTime(String oldTime, String newTime) {
		// Both inputs must match yyyy-MM-dd HH:mm:ss; if either fails to parse, the result is
		// false, the same answer given for equal or later times.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			c1.setTime(df.parse(oldTime));

			c2.setTime(df.parse(newTime));
		} catch (ParseException e) {
			System.err.println("格式不正确");
			return false;
		}
		int result = c1.compareTo(c2);
		// Only strictly earlier counts: equal times compare as 0 and give false.
		return result < 0 ? true : false;
	}

	/**
	 * 获取时间
	 * 
	 * @param tempdate
	 *            /Date(1456906470000)/
	 * @return
	 */
	public static String getDate(String tempdate) {
		// If ')' is absent, indexOf returns -1 and substring throws; non-numeric text between the
		// parentheses makes parseLong throw NumberFormatException.
		String date = tempdate.substring(tempdate.indexOf('(') + 1,
				tempdate.indexOf(')'));
		Timestamp time = new Timestamp(Long.parseLong(date));
		// Formats in the device's default time zone, so the same millisecond value can give
		// different dates on different devices.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(time);
	}

	public static String getTime(String tempdate) {
		String date = tempdate.substring(tempdate.indexOf('(') + 1,
				tempdate.indexOf(')'));
		Timestamp time = new Timestamp(Long.parseLong(date));
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(time);
	}

	public static String getLongDate(String tempdate) {
		// Returns the digit text unparsed, e.g. 1456906470000 for /Date(1456906470000)/.
		return tempdate.substring(tempdate.indexOf('(') + 1,
				tempdate.indexOf(')'));
	}

	public static String setTextGreyColor(String str) {
		return "<font color='#9D9D9D'>" + str + "</font>";
	}

	public static String setTextGreenColor(String str) {
		return "<font color='#00947C'>" + str + "</font>";
	}


	/**
	 * 去除json字符串中码值不小于 0xFDE8 的字符
	 */
    public static String fixJsonStr(String str) {
        StringBuilder newStr = new StringBuilder("");
        char[] char_array = str.toCharArray();
        for (char c : char_array) {
            // 65000 is 0xFDE8, so a char such as U+FFFD is dropped, while surrogate halves lie
            // below this limit and are kept.
            if (c < 65000) {
                newStr.append(c);
            }
        }
        return newStr.toString();
    }

}
