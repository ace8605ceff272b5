/*
 * Places a dialog window in one of two ways: centered with a fixed side margin, or pinned to the
 * bottom at full width. Both clear the window background to transparent, so only the layout's own
 * background shows.
 */
package com.sytevio.sony_dpj_android.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog窗口布局
 */
public class DialogLayoutUtil {

    /**
     * 居中, 宽为屏幕宽减去两边各30px; 在onCreate的setContentView之后调用
     */
    public static void initDialogWidth(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // On a screen 1080px wide, the dialog is 1020px wide.
        lp.width = ScreenUtils.getScreenWidth(dialog.getContext()) - 60;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * 放置在底部并填充屏幕宽; 在show之前调用
     */
    public static void makeDialogBottom(Dialog dialog) {
        // Must come before the dialog's content is set, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
