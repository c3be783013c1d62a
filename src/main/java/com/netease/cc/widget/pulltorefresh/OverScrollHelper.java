/*
 * Turns over-scroll deltas reported by a refreshable view into pull-to-refresh states and header
 * offsets on the owning PullToRefreshBase. The two shorter overloads fill in defaults and forward
 * to the full one. The full one picks the axis from the widget's scroll direction. For non-touch
 * deltas it then moves the header or footer loading layout; when a touch event arrives, it resets
 * an OVERSCROLLING state. Nothing happens while over-scroll is disabled or a refresh is running.
 */
package com.netease.cc.widget.pulltorefresh;

import android.annotation.TargetApi;
import android.view.View;

/**
 * @Description: OverScroll 相关
 */
@TargetApi(9)
public final class OverScrollHelper {

    /**
     * Defaults maxOverScrollAmount to 0, and through the next overload touchSlop to 0 and the
     * ratio to 1.0, so any new scroll below 0 is a header pull and any above 0 is a footer pull.
     */
    public static void handleOverScroll(PullToRefreshBase<?> pullToRefreshBase, int currentScrollX, int deltaX,
                                        int currentScrollY, int deltaY, boolean onTouchEvent) {
        handleOverScroll(pullToRefreshBase, currentScrollX, deltaX, currentScrollY, deltaY, 0, onTouchEvent);
    }

    /**
     * Uses no touch slop and a ratio of 1.0, so the offset passed on equals the raw over-scroll
     * distance.
     */
    public static void handleOverScroll(PullToRefreshBase<?> pullToRefreshBase, int currentScrollX, int deltaX,
                                        int currentScrollY, int deltaY, int maxOverScrollAmount, boolean onTouchEvent) {
        handleOverScroll(pullToRefreshBase, currentScrollX, deltaX, currentScrollY, deltaY, maxOverScrollAmount, 0, 1.0f, onTouchEvent);
    }

    public static void handleOverScroll(PullToRefreshBase<?> pullToRefreshBase, int currentScrollX, int deltaX,
                                        int currentScrollY, int deltaY, int maxOverScrollAmount, int touchSlop, float overScrollRatio, boolean onTouchEvent) {

        // The horizontal direction reads X values; vertical and any other direction read Y values.
        final int delta, currentScroll, totalScroll;
        switch (pullToRefreshBase.getPullToRefreshScrollDirection()) {
            case HORIZONTAL:
                currentScroll = currentScrollX;
                delta = deltaX;
                // totalScroll is the refreshable view's own current scroll; a value of 0 marks the
                // start of an over-scroll and moves the widget into OVERSCROLLING.
                totalScroll = pullToRefreshBase.refreshableView.getScrollX();
                break;

            case VERTICAL:
            default:
                currentScroll = currentScrollY;
                delta = deltaY;
                totalScroll = pullToRefreshBase.refreshableView.getScrollY();
                break;
        }

        if (!pullToRefreshBase.isPullToRefreshOverScrollEnabled() || pullToRefreshBase.isRefreshing()) {
            return;
        }

        final PullToRefreshBase.Mode mode = pullToRefreshBase.getMode();

        // Only non-touch calls with a non-zero delta move the loading layout.
        if (mode.permitsPullToRefresh() && !onTouchEvent && delta != 0) {
            // Example with touchSlop 0, maxOverScrollAmount 0 and ratio 1.0: currentScroll 0 and
            // delta -30 give newScroll -30, a header pull; delta 40 gives 40, a footer pull.
            final int newScroll = currentScroll + delta;

            if (newScroll < (0 - touchSlop)) { // ... header pull

                if (mode.showHeaderLoadingLayout()) {
                    if (totalScroll == 0) { // just started
                        pullToRefreshBase.setState(PullToRefreshBase.State.OVERSCROLLING);
                    }
                    // Continuing the example with totalScroll 0, the header scroll is set to
                    // (int)(1.0 * (0 + -30)) = -30; a ratio of 0.5 would give -15.
                    pullToRefreshBase.setHeaderScroll((int) (overScrollRatio * (totalScroll + newScroll)));
                }

            } else if (newScroll > (maxOverScrollAmount + touchSlop)) { // ... footer pull

                if (mode.showFooterLoadingLayout()) {
                    if (totalScroll == 0) { // just started
                        pullToRefreshBase.setState(PullToRefreshBase.State.OVERSCROLLING);
                    }

                    // Only the amount past maxOverScrollAmount is passed on: maxOverScrollAmount
                    // 100, newScroll 140 and totalScroll 0 give 40 before the ratio is applied.
                    pullToRefreshBase.setHeaderScroll((int) (overScrollRatio * (totalScroll + newScroll - maxOverScrollAmount)));
                }

            } else if (Math.abs(newScroll) <= touchSlop || Math.abs(newScroll - maxOverScrollAmount) <= touchSlop) {
                // Means we've stopped overscrolling,  so scroll back to 0
                pullToRefreshBase.setState(PullToRefreshBase.State.RESET);
            }
        } else if (onTouchEvent) {
            // A touch event ends an over-scroll that is still shown and returns the widget to
            // RESET; other states are left alone.
            if (PullToRefreshBase.State.OVERSCROLLING == pullToRefreshBase.getState()) {
                if (onTouchEvent) {
                    pullToRefreshBase.setState(PullToRefreshBase.State.RESET);
                }
            }
        }
    }

    /**
     * Every mode other than OVER_SCROLL_NEVER, including OVER_SCROLL_IF_CONTENT_SCROLLS, counts as
     * enabled.
     */
    public static boolean isOverScrollEnabled(View v) {
        int overScrollMode = v.getOverScrollMode();
        return overScrollMode != View.OVER_SCROLL_NEVER;
    }
}
