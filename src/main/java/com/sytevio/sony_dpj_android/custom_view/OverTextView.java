/*
 * TextView that takes the app-wide typeface from MyApplication.TEXT_TYPE at construction time.
 */
package com.sytevio.sony_dpj_android.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sytevio.sony_dpj_android.MyApplication;

/**
 * 使用应用字体的TextView
 */
public class OverTextView extends TextView {

    public OverTextView(Context context) {
        super(context);
        init();
    }

    public OverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Skipped in the layout editor preview and when no typeface is set; a typeface assigned
        // later does not reach views already built.
        if (!isInEditMode() && MyApplication.TEXT_TYPE != null) {
            setTypeface(MyApplication.TEXT_TYPE);
        }
    }
}
