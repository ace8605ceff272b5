/*
 * Boolean format checks for phone numbers and email addresses; a null input gives false.
 */
package com.sytevio.sony_dpj_android.utils;

import java.util.regex.Pattern;

/**
 * 手机号、邮箱格式校验
 */
public class MatchUtil {

    public static boolean isPhone(String phone) {
        return phone != null && Pattern.matches(StableContent.PHONE_NUMBER, phone);
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$", email);
    }
}
