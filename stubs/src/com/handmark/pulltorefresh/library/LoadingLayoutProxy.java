/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): hands label changes on
 * to the loading layouts chosen by PullToRefreshBase.getLoadingLayoutProxy(boolean, boolean).
 */
package com.handmark.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

/**
 * This is package-private here, unlike the library's public class, so apps can reach it only as an
 * ILoadingLayout.
 */
class LoadingLayoutProxy implements ILoadingLayout {

    private final List<LoadingLayout> mLayouts = new ArrayList<>();

    void add(LoadingLayout layout) {
        if (layout != null) {
            mLayouts.add(layout);
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        for (LoadingLayout layout : mLayouts) {
            layout.setPullLabel(pullLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        for (LoadingLayout layout : mLayouts) {
            layout.setReleaseLabel(releaseLabel);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        for (LoadingLayout layout : mLayouts) {
            layout.setRefreshingLabel(refreshingLabel);
        }
    }
}
