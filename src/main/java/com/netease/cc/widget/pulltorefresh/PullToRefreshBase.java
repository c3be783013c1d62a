/*
 * Wraps a scrollable view made by the subclass between a header and a footer loading row. Negative
 * padding pushes both rows out of sight, and they are revealed by scrolling this layout.
 * onInterceptTouchEvent claims a drag once the content is at an allowed end and the finger has
 * passed the touch slop. onTouchEvent then feeds pullEvent, which scrolls by half the pull and
 * switches between the pull and release states. A release past the row's size, or a call to
 * setRefreshing, goes through setState: it parks the row in view and calls the one listener that
 * is set, while onRefreshComplete returns everything to RESET. Mode decides which rows exist and
 * which ends may be pulled; currentMode records the end in use.
 */
package com.netease.cc.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that wraps a scrollable view and lets the user pull past its start (header) or its end
 * (footer) to ask for a refresh. A pull beyond the loading row's size starts the refresh and calls
 * the listener; onRefreshComplete puts the view back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * MANUAL_REFRESH_ONLY keeps the footer row but refuses pulls, so only setRefreshing can start
     * a refresh. DISABLED shows no row at all.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        public boolean permitsPullToRefresh() {
            return !(this == DISABLED || this == MANUAL_REFRESH_ONLY);
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Content moves half as far as the finger: a 300 px pull scrolls 150 px.
     */
    private static final float FRICTION = 2.0f;

    T refreshableView;
    private final TextView headerLayout;
    private final TextView footerLayout;
    /**
     * Height of each loading row, which is also the scroll that fully reveals it: 60 dp, so 180 px
     * at density 3.
     */
    private final int loadingSize;
    /**
     * Distance the finger must travel before a pull is taken away from the child view.
     */
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    /** The end being pulled (or refreshing): PULL_FROM_START or PULL_FROM_END. */
    private Mode currentMode = Mode.PULL_FROM_START;
    /**
     * During a drag this moves between PULL_TO_REFRESH and RELEASE_TO_REFRESH. On release it
     * becomes REFRESHING or goes back to RESET.
     */
    private State state = State.RESET;
    private boolean overScrollEnabled = true;
    private boolean beingDragged;
    /**
     * Touch-down position that the pull distance is measured from, along the pull axis.
     */
    private float initialMotion;
    private float lastMotion;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getPullToRefreshScrollDirection and createRefreshableView run inside this constructor,
        // before subclass fields are set, so implementations may only use their arguments and
        // constants.
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingSize = (int) (60 * getResources().getDisplayMetrics().density);

        headerLayout = createLoadingLayout(context);
        footerLayout = createLoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Children are appended in the order header, content, footer. In a vertical layout the
        // content wrapper fills the height left between the rows through its weight of 1.
        super.addView(headerLayout, -1, loadingParams());
        super.addView(wrapper, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, loadingParams());
        // Sets the rows' visibility, padding and text for the default mode PULL_FROM_START.
        updateLoadingLayouts();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    /** Whether the refreshable view shows its first item at its very top. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its last item at its very bottom. */
    protected abstract boolean isReadyForPullEnd();

    private TextView createLoadingLayout(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF999999);
        return view;
    }

    private LinearLayout.LayoutParams loadingParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadingSize);
    }

    /** The loading rows sit just outside the view, shown only by scrolling this layout. */
    private void updateLoadingLayouts() {
        headerLayout.setVisibility(mode.showHeaderLoadingLayout() ? VISIBLE : GONE);
        footerLayout.setVisibility(mode.showFooterLoadingLayout() ? VISIBLE : GONE);
        // With loadingSize 180, a top padding of -180 means scrollTo(0, -180) brings the header
        // fully in. A GONE row takes no space and gets zero padding.
        int top = mode.showHeaderLoadingLayout() ? -loadingSize : 0;
        int bottom = mode.showFooterLoadingLayout() ? -loadingSize : 0;
        setPadding(0, top, 0, bottom);
        updateLoadingText();
    }

    private void updateLoadingText() {
        String text;
        switch (state) {
            case RELEASE_TO_REFRESH:
                text = "释放立即刷新";
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                text = "正在刷新…";
                break;
            default:
                text = "下拉刷新";
                break;
        }
        headerLayout.setText(text);
        // The footer keeps its own idle prompt while resting or pulling. It takes the header's
        // text for release and refreshing.
        footerLayout.setText(state == State.PULL_TO_REFRESH || state == State.RESET ? "上拉加载更多" : text);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        if (mode != this.mode) {
            // Changing the mode re-lays out the rows but leaves currentMode and any ongoing
            // refresh untouched.
            this.mode = mode;
            updateLoadingLayouts();
        }
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final boolean isPullToRefreshOverScrollEnabled() {
        // Both this flag and OverScrollHelper's check on the refreshable view must allow it.
        return overScrollEnabled && OverScrollHelper.isOverScrollEnabled(refreshableView);
    }

    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        overScrollEnabled = enabled;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Only one listener kind is kept; setting either one clears the other.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Ends a refresh: the loading row scrolls away. */
    public final void onRefreshComplete() {
        // Outside a refresh this does nothing, so a second call has no effect.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /** Shows the header's loading row and refreshes as if the user had pulled. */
    public final void setRefreshing() {
        // While a refresh is already running this does nothing, so the listener is not called
        // twice.
        if (!isRefreshing()) {
            // The header is preferred. BOTH and PULL_FROM_START refresh at the start,
            // PULL_FROM_END and MANUAL_REFRESH_ONLY refresh at the end, and DISABLED falls back to
            // the start.
            currentMode = mode.showHeaderLoadingLayout() || !mode.showFooterLoadingLayout()
                    ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
            setState(State.MANUAL_REFRESHING);
        }
    }

    final void setState(State state) {
        this.state = state;
        // The text changes before the scroll and the listener call, so the row already reads as
        // refreshing when the listener runs.
        updateLoadingText();
        switch (state) {
            case RESET:
                beingDragged = false;
                // Scrolling back to 0 hides both rows again, because the padding keeps them
                // outside the view.
                setHeaderScroll(0);
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                // Parks the content with the active row fully visible: -loadingSize for the
                // header, +loadingSize for the footer. The listener is then called synchronously
                // on this thread.
                setHeaderScroll(currentMode == Mode.PULL_FROM_END ? loadingSize : -loadingSize);
                callRefreshListener();
                break;
            default:
                break;
        }
    }

    private void callRefreshListener() {
        // The single-method listener is called if it is set. Otherwise OnRefreshListener2 gets the
        // callback matching currentMode, and the start end counts as pull-down.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /** Moves the content by value px: negative shows the header, positive the footer. */
    protected final void setHeaderScroll(int value) {
        // Clamps the value to twice the row size: with loadingSize 180, a value of -500 becomes
        // -360.
        int max = loadingSize * 2;
        value = Math.max(-max, Math.min(max, value));
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            scrollTo(value, 0);
        } else {
            scrollTo(0, value);
        }
    }

    private float motion(MotionEvent event) {
        return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? event.getX() : event.getY();
    }

    private boolean isReadyForPull() {
        // Ready only when the content sits at an end that the mode allows pulling from. DISABLED
        // and MANUAL_REFRESH_ONLY are never ready.
        switch (mode) {
            case PULL_FROM_START:
                return isReadyForPullStart();
            case PULL_FROM_END:
                return isReadyForPullEnd();
            case BOTH:
                return isReadyForPullStart() || isReadyForPullEnd();
            default:
                return false;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // No pull is claimed while refreshing or when the mode forbids pulling, so events reach
        // the children untouched.
        if (!mode.permitsPullToRefresh() || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                // The start point is recorded only when a pull is possible at touch-down.
                if (isReadyForPull()) {
                    initialMotion = lastMotion = motion(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPull()) {
                    // diff is measured from lastMotion, which is the touch-down point until a drag
                    // starts. A positive diff means the finger moved down or right, toward the
                    // header.
                    float diff = motion(event) - lastMotion;
                    if (Math.abs(diff) > touchSlop) {
                        // A move toward the header is claimed only if the header is shown and the
                        // content is at its start; a move the other way needs the footer and the
                        // end. lastMotion jumps to the current point, but initialMotion stays at
                        // touch-down, so the slop counts toward the pull.
                        if (mode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
                            lastMotion = motion(event);
                            beingDragged = true;
                            currentMode = Mode.PULL_FROM_START;
                        } else if (mode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
                            lastMotion = motion(event);
                            beingDragged = true;
                            currentMode = Mode.PULL_FROM_END;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        // Once a drag starts, returning true takes the rest of the gesture from the child and
        // sends it to onTouchEvent.
        return beingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mode.permitsPullToRefresh() || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taking the down event when ready lets this view receive the following events if
                // no child took them.
                if (isReadyForPull()) {
                    initialMotion = lastMotion = motion(event);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastMotion = motion(event);
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // A release past the row size starts a refresh; anything shorter snaps back
                    // through RESET.
                    if (state == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        int scroll;
        if (currentMode == Mode.PULL_FROM_END) {
            scroll = Math.round(Math.max(initialMotion - lastMotion, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.min(initialMotion - lastMotion, 0) / FRICTION);
        }
        setHeaderScroll(scroll);
        // A zero scroll leaves the state as it was.
        if (scroll != 0) {
            State next = Math.abs(scroll) >= loadingSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            if (next != state) {
                // The state is set directly rather than through setState, so nothing resets the
                // scroll or calls the listener in the middle of a drag.
                state = next;
                updateLoadingText();
            }
        }
    }
}
