/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the label setters of a
 * loading layout, as returned by PullToRefreshBase.getLoadingLayoutProxy(boolean, boolean).
 */
package com.handmark.pulltorefresh.library;

/**
 * The library's interface also has setLastUpdatedLabel.
 */
public interface ILoadingLayout {

    /** Text shown while the user pulls but has not yet pulled far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Text shown once the pull is far enough that letting go starts a refresh. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** Text shown while the refresh runs. */
    void setRefreshingLabel(CharSequence refreshingLabel);
}
