/*
 * Orders CityResult entries by their getFirstLetters string, keeping the special keys at the ends.
 */
package com.sytevio.sony_dpj_android.utils;

import com.sytevio.sony_dpj_android.old.CityResult;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CityResult> {
    @Override
    public int compare(CityResult o1, CityResult o2) {
        // "@" sorts first and "#" sorts last; equal keys compare as 0. A null getFirstLetters() throws.
        if (o1.getFirstLetters().equals(o2.getFirstLetters())) {
            return 0;
        } else if (o1.getFirstLetters().equals("@") || o2.getFirstLetters().equals("#")) {
            return -1;
        } else if (o1.getFirstLetters().equals("#") || o2.getFirstLetters().equals("@")) {
            return 1;
        } else {
            // Otherwise plain String order applies: "B" against "C" is negative, so B sorts first.
            return o1.getFirstLetters().compareTo(o2.getFirstLetters());
        }
    }

}
