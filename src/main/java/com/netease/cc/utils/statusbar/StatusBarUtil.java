/*
 * Colors the status bar or makes it transparent, choosing a mechanism by API level. On API 19 to
 * 21 it fakes a colored bar with a tagged stub View added to the decor view, and pads the content
 * down by the bar height. From API 22 it uses the window's own status bar color and system UI
 * flags. Dark icons come from the light-status-bar flag on API 23 and up, and on Xiaomi devices
 * also from MIUI window extra flags reached by reflection and cached in static fields.
 */
package com.netease.cc.utils.statusbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.DeviceUtils;
import com.netease.ccrecordlive.application.AppContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏染色工具，兼容多个版本
 */
public class StatusBarUtil {
    /**
     * Reflection handles for MIUI's dark status bar flag, looked up on first use by
     * changeMiuiStatusBarDarkMode and then reused for every window.
     */
    private static Class miuiWindowParamsClass;
    private static Field extraFlagField;
    private static Method setExtraFlagsMethod;

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int statusColor, boolean dataBg) {
        if (activity == null) {
            return;
        }
        setStatusBarColor(activity.getWindow(), statusColor, dataBg);
    }

    public static void setStatusBarColor(Window window, int statusColor, boolean dataBg) {
        if (window == null) {
            return;
        }
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        ViewGroup contentView = decorViewGroup.findViewById(android.R.id.content);
        int statusBarHeight = getStatusBarHeight(window.getContext());
        // The range includes LOLLIPOP, so API 21 takes this stub-view branch and the next branch
        // runs only on API 22 and later. Below API 19 nothing changes. The old stub tagged 0 is
        // removed first so repeated calls don't stack views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            removeStatusBarView(window, 0);
            decorViewGroup.addView(createStatusBarView(statusColor, statusBarHeight, 0, AppContext.getInstance()));
            if (contentView != null) {
                contentView.setPadding(0, statusBarHeight, 0, 0);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
            changeMiuiStatusBarDarkMode(window, dataBg);
            // dataBg asks for dark icons, and the light-status-bar flag exists only from API 23.
            // The else branch sets SYSTEM_UI_FLAG_VISIBLE, which is 0 and clears any flags set
            // earlier.
            if (dataBg && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * 使状态栏透明，状态栏字体亮色或暗色
     *
     * @param darkColor true - 暗色字体，false - 亮色字体
     */
    public static void setLightStatusBar(Activity activity, boolean darkColor) {
        if (activity == null) {
            return;
        }
        setLightStatusBar(activity.getWindow(), darkColor);
    }

    public static void setLightStatusBar(DialogFragment fragment, boolean darkColor) {
        setLightStatusBar(getFragmentWindow(fragment), darkColor);
    }

    public static void setLightStatusBar(Dialog dialog, boolean darkColor) {
        if (dialog == null) {
            return;
        }
        setLightStatusBar(dialog.getWindow(), darkColor);
    }

    public static void setLightStatusBar(Window window, boolean darkColor) {
        if (window == null) {
            return;
        }
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        ViewGroup contentView = decorViewGroup.findViewById(android.R.id.content);
        // On API 19 to 21 this undoes setStatusBarColor's stub view and padding, and the
        // translucent flag lets content show behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            removeStatusBarView(window, 0);
            if (contentView != null) {
                contentView.setPadding(0, 0, 0, 0);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            changeMiuiStatusBarDarkMode(window, darkColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && darkColor) {
                // The layout fullscreen and stable flags let content draw under the now
                // transparent bar. Content then starts at the top of the screen and may need
                // offsetting, for example with setViewMargins and getStatusBarHeight.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 在view原有的margin上分别加上偏移量
     */
    public static void setViewMargins(View view, int deltaLeft, int deltaTop, int deltaRight, int deltaBottom) {
        if (view == null) {
            return;
        }
        // Only views whose layout params carry margins are changed; others are left untouched. For
        // example, a top margin of 8 plus a deltaTop of 24 becomes 32.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
            params.setMargins(
                    params.leftMargin + deltaLeft,
                    params.topMargin + deltaTop,
                    params.rightMargin + deltaRight,
                    params.bottomMargin + deltaBottom);
            // Setting the params back requests a new layout so the changed margins take effect.
            view.setLayoutParams(params);
        }
    }

    /**
     * 获取statusBar的高度
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int result = 0;
        // Looks up the framework's status_bar_height dimension by name. If it isn't found, the id
        // is 0 and the height stays 0.
        int rid = res.getIdentifier("status_bar_height", "dimen", "android");
        if (rid > 0) {
            result = res.getDimensionPixelSize(rid);
        }
        return result;
    }

    /**
     * Create a stub view
     *
     * @param statusBarHeight status bar height
     * @param statusBarId     tag of the view, -1 for none
     */
    public static View createStatusBarView(int color, int statusBarHeight, int statusBarId, Context context) {
        View statusBarView = new View(context);
        statusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        statusBarView.setBackgroundColor(color);
        // No tag is set for -1, so such a view can't be found later by removeStatusBarView.
        if (statusBarId != -1) {
            //设置一个tag,防止多次添加
            statusBarView.setTag(statusBarId);
        }
        return statusBarView;
    }

    /**
     * Remove the added stub view
     *
     * @param statusBarId tag of the view to remove
     */
    public static void removeStatusBarView(Window window, int statusBarId) {
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        // findViewWithTag compares with equals, so the int argument, boxed to Integer, matches a
        // stub created with the same id.
        View view = decorViewGroup.findViewWithTag(statusBarId);
        if (view != null) {
            decorViewGroup.removeView(view);
        }
    }

    /**
     * 获取DialogFragment中dialog的window
     */
    public static Window getFragmentWindow(DialogFragment fragment) {
        if (fragment == null) {
            return null;
        }
        // Returns null when the fragment or its dialog is absent. The setLightStatusBar overload
        // then returns at its window null check.
        Dialog dialog = fragment.getDialog();
        if (dialog == null) {
            return null;
        }
        return dialog.getWindow();
    }

    /**
     * 通过反射设置MIUI状态栏的深色模式
     */
    @SuppressLint("PrivateApi")
    private static void changeMiuiStatusBarDarkMode(Window window, boolean darkmode) {
        // Runs only where DeviceUtils reports a Xiaomi device; elsewhere this does nothing.
        if (!DeviceUtils.isXiaomi()) {
            return;
        }
        boolean result = false;
        try {
            // The class and field are resolved once. setExtraFlags is looked up from the class of
            // the first window passed and reused for later windows.
            if (extraFlagField == null) {
                miuiWindowParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                extraFlagField = miuiWindowParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            }
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = extraFlagField.getInt(miuiWindowParamsClass);
            if (setExtraFlagsMethod == null) {
                setExtraFlagsMethod = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            }
            // Both calls pass the flag as the second argument. Passing it as the first argument
            // too sets dark mode, and passing 0 there clears it.
            if (darkmode) {
                setExtraFlagsMethod.invoke(window, darkModeFlag, darkModeFlag);//状态栏夜间模式
            } else {
                setExtraFlagsMethod.invoke(window, 0, darkModeFlag);//清除状态栏夜间模式
            }
            result = true;
        } catch (Exception e) {
            Logger.warn("StatusBarUtil", "changeMIUISetting failed", e);
        } finally {
            Logger.debug("StatusBarUtil", "changeMIUIStatusBarColor changed:%s", result);
        }
    }
}
