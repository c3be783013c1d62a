/*
 * Detects the soft keyboard being shown or hidden by watching global layout passes of a root view,
 * and notifies the registered KeyboardListeners. Each pass measures how much of the window bottom
 * is covered, minus the navigation bar. That amount is compared with one fifth of the screen
 * height, and only crossings flip keyboardShown, so listeners hear transitions rather than every
 * layout pass. The observer is attached in the constructor and detached by removeListener or
 * release. The static helpers show or hide the input method for a view, an EditText or an
 * activity's focused view.
 */
package com.netease.cc.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.application.AppContext;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class SoftKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Listeners are called in the order they were added; duplicates are allowed and each copy is
     * called.
     */
    private final List<KeyboardListener> listeners = new LinkedList<>();
    private final View rootView;

    /**
     * Last state reported to listeners. Starting it true through showKeyboardOnStart means the
     * first event can only be a hide.
     */
    private boolean keyboardShown;
    private int keyboardHeight;
    /**
     * Held weakly so this listener does not keep the activity alive. It is null when the view's
     * context chain has no activity, and then no navigation bar height is subtracted.
     */
    private WeakReference<Activity> activityRef;

    public interface KeyboardListener {
        /**
         * Called when the keyboard is displayed.
         *
         * @param height keyboard height.
         */
        public void onKeyboardShow(int height);

        /**
         * Called when the keyboard is hidden.
         */
        public void onKeyboardHide();
    }

    public SoftKeyboardListener(View rootView) {
        this(rootView, false);
    }

    public SoftKeyboardListener(View rootView, boolean showKeyboardOnStart) {
        this.rootView = rootView;
        keyboardShown = showKeyboardOnStart;
        // The activity holding the view, for the navigation bar height.
        Context context = rootView.getContext();
        // Unwraps ContextWrapper layers, such as a themed context, until an Activity or a
        // non-wrapper context is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        // Attached here, so every instance keeps listening until removeListener or release is
        // called.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // With a 2000-pixel screen the threshold is 400. A covered bottom above 400 means shown
        // and one below 400 means hidden; exactly 400 keeps the current state.
        int heightDiff = AppResHelper.getScreenHeight() / 5;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // Pixels of the root view below the visible display frame, e.g. root height 2000 and
        // visible bottom 1200 give 800.
        int bottom = (rootView.getRootView().getHeight() - r.bottom);
        if (Build.VERSION.SDK_INT >= 20) {
            // Subtracts the navigation bar, which also sits below the visible frame, so the bar
            // alone is not taken for a keyboard.
            bottom -= getNavigationBarHeight();
        }
        if (!keyboardShown && bottom > heightDiff) {
            keyboardShown = true;
            dispatchKeyboardShow(bottom);
        } else if (keyboardShown && bottom < heightDiff) {
            keyboardShown = false;
            dispatchKeyboardHide();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getNavigationBarHeight() {
        int result = 0;
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isDestroyed()) {
            Activity activity = activityRef.get();
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                result = realHeight - usableHeight;
            } else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Requests the keyboard with SHOW_FORCED through the application-level input method service,
     * and logs any exception rather than throwing it.
     */
    public static void showSoftKeyboard(final View view) {
        if (view == null) {
            return;
        }

        try {
            InputMethodManager inputMgr = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr == null) {
                return;
            }
            inputMgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            Log.printException("hideSoftKeyBoard", e, true);
        }
    }

    public static void showSoftKeyboard(final EditText mEditText) {
        if (mEditText == null) {
            return;
        }

        try {
            InputMethodManager inputMgr = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr == null) {
                return;
            }
            inputMgr.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            Log.printException("hideSoftKeyBoard", e, true);
        }
    }

    /**
     * Does nothing when the activity has no focused view.
     */
    public static void showSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            InputMethodManager inputMgr = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr == null) {
                return;
            }
            View view = activity.getCurrentFocus();
            if (view == null) {
                return;
            }
            inputMgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            Log.printException("hideSoftKeyBoard", e, true);
        }
    }

    /**
     * Hides through the focused view's window token; nothing happens without a focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            if (activity == null) {
                return;
            }

            InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr == null) {
                return;
            }

            View view = activity.getCurrentFocus();
            if (view == null) {
                return;
            }

            inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Log.printException("hideSoftKeyBoard", e, true);
        }
    }

    /**
     * Unlike the other helpers, this one uses the view's own context and does not catch
     * exceptions.
     */
    public static void hideSoftKeyboard(final View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(final EditText editText) {
        if (editText == null) {
            return;
        }

        try {
            InputMethodManager inputMgr = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr == null) {
                return;
            }

            inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            Log.printException("hideSoftKeyBoard", e, true);
        }
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    /**
     * remove context listener and remove the ViewTreeObserver listener
     */
    public void removeListener(KeyboardListener listener) {
        // Removes the given listener if it is present, but detaches the layout observer in every
        // case, so any other registered listeners stop getting events too.
        if (listeners != null && listeners.contains(listener)) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private void dispatchKeyboardShow(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShow(keyboardHeight);
            }
        }
    }

    private void dispatchKeyboardHide() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHide();
            }
        }
    }

    /**
     * Detaches the observer as removeListener does and clears the activity reference, after which
     * the navigation bar height counts as 0.
     */
    public void release(KeyboardListener keyboardListener) {
        removeListener(keyboardListener);
        if (activityRef != null && activityRef.get() != null) {
            activityRef.clear();
        }
    }

}
