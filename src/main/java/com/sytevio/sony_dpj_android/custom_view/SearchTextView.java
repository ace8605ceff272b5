/*
 * TextView that colors every occurrence of a stored key red; setKey must come before setMyText,
 * because highlighting is applied only when the text is set.
 */
package com.sytevio.sony_dpj_android.custom_view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 高亮显示关键字的TextView
 */
public class SearchTextView extends TextView {
    private String key = "";

    public SearchTextView(Context context) {
        super(context);
    }

    public SearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKey(String key) {
        // Null becomes empty, which turns highlighting off.
        this.key = key == null ? "" : key;
    }

    public void setMyText(String text) {
        if (text == null) text = "";
        SpannableString spannable = new SpannableString(text);
        // An empty key would match at every index without advancing the search, so it is skipped.
        if (key.length() > 0) {
            int index = text.indexOf(key);
            while (index >= 0) {
                spannable.setSpan(new ForegroundColorSpan(Color.RED), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the match, so matches never overlap: "aaa" with key
                // "aa" colors only the first two characters.
                index = text.indexOf(key, index + key.length());
            }
        }
        setText(spannable);
    }
}
