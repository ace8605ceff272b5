/*
 * Stand-in for overscroll-decor (me.everything.android.ui.overscroll) 1.1.1, whose served build
 * needs androidx: iOS-like over-scroll bounce on a list or a scroll view.
 */
package me.everything.android.ui.overscroll;

import android.widget.ListView;
import android.widget.ScrollView;

public class OverScrollDecoratorHelper {

    /** Dragging the list past its top or bottom moves it with resistance; letting go springs back. */
    public static void setUpOverScroll(ListView listView) {
        // The library's version returns an IOverScrollDecor.
        new VerticalOverScrollBounce(listView);
    }

    /** Same bounce for a ScrollView. */
    public static void setUpOverScroll(ScrollView scrollView) {
        new VerticalOverScrollBounce(scrollView);
    }
}
