/*
 * PopupWindow subclass that adds nothing; its constructor keeps platform defaults.
 */
package com.netease.ccrecordlive.activity.living.widget;

import android.widget.PopupWindow;

public class BasePopWin extends PopupWindow {
    
    public BasePopWin() {
    }
}
