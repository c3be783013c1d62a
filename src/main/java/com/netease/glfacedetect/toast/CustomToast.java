/*
 * Wraps a platform Toast around an inflated custom layout so that its text and duration can be
 * changed and the same toast shown again. The constructor inflates the view, keeps its TextView
 * for later setText calls and passes the toast to ToastHook.hookToast. Instances are made only
 * through the makeText factories, because the constructor is private.
 */
package com.netease.glfacedetect.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.glfacedetect.Res;

/**
 * 自定义布局的Toast
 */
public class CustomToast {

    private Context context;
    private Toast toast;
    private TextView textView;

    private CustomToast(Context context, CharSequence text, int duration) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(Res.Layout.toast_gl_facedetect_global_layout, null);

        // The TextView is kept so that later calls can change the text without inflating the
        // layout again.
        textView = (TextView) view.findViewById(Res.IdRes.tvToastContent);
        textView.setText(text);

        toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);

        // hookToast does something only on Android 7.0 and 7.1; on other versions the toast is
        // left as built.
        ToastHook.hookToast(toast);
    }

    /**
     * The string is looked up on the context given at creation, which the instance keeps for its
     * whole life.
     */
    public void setTextRes(int resId) {
        textView.setText(context.getText(resId));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        CustomToast result = makeText(context, context.getText(resId), duration);
        return result;
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        CustomToast result = new CustomToast(context, text, duration);
        return result;
    }

    public void show() {
        if (toast != null) {
            toast.show();
        }
    }

}
