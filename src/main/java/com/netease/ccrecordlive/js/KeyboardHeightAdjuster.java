/*
 * Resizes a DialogFragment's window as the soft keyboard shows and hides, driven by a
 * SoftKeyboardListener on the activity's decor view. On the first show it captures the dialog's
 * window params and original height. Each later change sets y to the keyboard height and the
 * height to the visible display frame, or back to the original height once the keyboard hides.
 * release() detaches the listener when the dialog goes away.
 */
package com.netease.ccrecordlive.js;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.netease.cc.utils.SoftKeyboardListener;

public class KeyboardHeightAdjuster {
    private static final String TAG = "b";
    private DialogFragment fragment;
    private WindowManager.LayoutParams windowParams;
    private View contentView;
    private SoftKeyboardListener keyboardHelper;
    private SoftKeyboardListener.KeyboardListener keyboardListener;
    private int originalHeight;
    private int previousHeight;
    private boolean isFirstLayout = true;

    public KeyboardHeightAdjuster(final DialogFragment fragment) {
        // The dialog must already exist. If getDialog() is null, the NullPointerException is
        // caught and the adjuster stays inert with no listener added, so release() then does
        // nothing.
        try {
            if (fragment.getDialog().getWindow() == null || fragment.getDialog().getWindow().getDecorView() == null) {
                return;
            }
            this.fragment = fragment;
            this.contentView = fragment.getActivity().getWindow().getDecorView();
            this.keyboardHelper = new SoftKeyboardListener(contentView);

            this.keyboardListener = new SoftKeyboardListener.KeyboardListener() {
                @Override
                public void onKeyboardShow(int keyboardHeight) {
                    // Window params are read once, on the first show, and reused afterwards.
                    // originalHeight is the value a hide restores.
                    if (isFirstLayout) {
                        windowParams = fragment.getDialog().getWindow()
                                .getAttributes();
                        originalHeight = windowParams.height;
                        isFirstLayout = false;
                    }
                    resizeForKeyboard(keyboardHeight);
                }

                @Override
                public void onKeyboardHide() {
                    resizeForKeyboard(0);
                }
            };

            keyboardHelper.addListener(keyboardListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void resizeForKeyboard(int keyboardHeight) {
        try {
            int visibleHeight = getVisibleHeight();

            // Skips when the visible height equals the last applied one, for example on a repeated
            // callback for the same keyboard. previousHeight starts at 0.
            if (visibleHeight == previousHeight) {
                return;
            }


            // With y at 0 (keyboard hidden) the original height is restored. Otherwise the height
            // becomes the visible frame; a frame from top 0 to bottom 1200 gives 1200.
            windowParams.y = keyboardHeight;
            fragment.getDialog().getWindow().setAttributes(windowParams);
            fragment.getDialog().getWindow().setLayout(windowParams.width,
                    windowParams.y == 0 ? originalHeight : visibleHeight);
            previousHeight = visibleHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Height of the decor view's window area not covered by system windows such as the keyboard.
     */
    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    public void release() {
        if (keyboardHelper != null && keyboardListener != null) {
            keyboardHelper.removeListener(keyboardListener);
        }
    }

}
