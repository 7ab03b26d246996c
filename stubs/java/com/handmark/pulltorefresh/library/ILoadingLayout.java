/*
 * Stand-in for the PullToRefresh library (not served): the header's label, as the app sets it.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
