/*
 * Material-style pull-to-refresh header for the case list, with a single theme color for its ring
 * and extra vertical padding.
 */
package com.sytevio.sony_dpj_android.home.tab_c;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.sytevio.sony_dpj_android.R;
import com.sytevio.sony_dpj_android.utils.DensityUtil;

import in.srain.cube.views.ptr.header.MaterialHeader;

/**
 * 案例列表下拉刷新的头部: ultra-ptr 的 Material 样式圆环, 使用主题橙色
 */
public class MyPtrHeader extends MaterialHeader {

    public MyPtrHeader(Context context) {
        super(context);
        setColorSchemeColors(new int[]{ContextCompat.getColor(context, R.color.theme_orange)});
        // The same converted value pads the top and bottom; there is no horizontal padding.
        int padding = DensityUtil.dip2px(context, 15);
        setPadding(0, padding, 0, padding);
    }
}
