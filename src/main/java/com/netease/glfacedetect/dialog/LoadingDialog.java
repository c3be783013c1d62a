/*
 * A loading dialog with two modes: MODE_NORMAL shows a progress bar and optional message, and
 * MODE_STATUS shows a status icon and text. Views exist only after onCreate, so setMessage,
 * setStatus and setIcon store their argument in pending fields when called earlier. onCreate
 * builds the views, replays the pending values and picks the visible layout from mode. configure
 * resets the dialog to normal mode and sets the message and cancel behaviour in one chained call.
 */
package com.netease.glfacedetect.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.glfacedetect.Res;
import com.netease.glfacedetect.utils.DimenUtils;

/**
 * 带进度圈和状态图标、可自定义文字的加载对话框（Dialog）。
 * <p/>
 * 在View创建之前设置的内容会先保存，待View创建后再应用。
 *
 */
public class LoadingDialog extends BaseDialog {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_STATUS = 1;

    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private TextView messageView;
    private RelativeLayout statusLayout;
    private ImageView statusIcon;
    private TextView statusText;

    /**
     * Hold values set before the views exist; null means nothing is pending, so a null or empty
     * message set early is not replayed.
     */
    private CharSequence pendingMessage;
    private String pendingStatus;
    private Integer pendingIcon;
    /**
     * Read only by updateLayout. The status setters set it to MODE_STATUS before any view exists,
     * so the right layout is chosen once the views are built.
     */
    private int mode;


    /**
     * Protected, so instances come from this package or from subclasses, such as DialogMaker's
     * configure chain.
     */
    protected LoadingDialog(Context context) {
        this(context, Res.Style.gl_facedetect_loadingDialog);
    }

    protected LoadingDialog(Context context, int theme) {
        super(context, theme);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before applyPending, because the setters check view fields for null.
        // Reversing the order would send every value back into the pending fields.
        initViews();
        applyPending();
        super.onCreate(savedInstanceState);
    }


    private void initViews() {

        // Inflated with no parent, so the root's layout parameters from XML are not attached to
        // any container before setContentView.
        View rootView = LayoutInflater.from(getContext()).inflate(Res.Layout.loading_gl_facedetect_layout, null);
        loadingLayout = (LinearLayout) rootView.findViewById(Res.IdRes.ll_loading);
        progressBar = (ProgressBar) rootView.findViewById(Res.IdRes.pb_loading);
        messageView = (TextView) rootView.findViewById(Res.IdRes.tv_message);

        statusLayout = (RelativeLayout) rootView.findViewById(Res.IdRes.rl_status);
        statusIcon = (ImageView) rootView.findViewById(Res.IdRes.iv_status);
        statusText = (TextView) rootView.findViewById(Res.IdRes.tv_status);


        int width = DimenUtils.dpToPx(getContext(), 77.5f);
        int height = DimenUtils.dpToPx(getContext(), 50);


        setContentView(rootView);
    }

    private void applyPending() {
        if (pendingMessage != null) { // 不能用在setContentView之前，因为Invocation of virtual method 'void android.widget.TextView.setText(java.lang.CharSequence)' on a null object reference
            setMessage(pendingMessage);
        }

        if (pendingStatus != null) {
            setStatus(pendingStatus);
        }

        if (pendingIcon != null) {
            setIcon(pendingIcon);
        }

        // Runs even when nothing is pending, so the visible layout always matches mode on first
        // show.
        updateLayout();
    }

    private void updateLayout() {
        if (mode == MODE_STATUS) {
            loadingLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    public LoadingDialog configure(Context context, CharSequence msg, boolean cancelable, boolean cancelableOnTouchOutside, DialogInterface.OnCancelListener listener) {
        // Resets to normal mode; a later setIcon or setStatus switches to status mode again.
        mode = MODE_NORMAL;

        setMessage(msg);

        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelableOnTouchOutside);
        setOnCancelListener(listener);
        return this;
    }

    public void setMessage(CharSequence msg) {
        // A non-null progressBar means initViews has run; before that, the message is only stored.
        if (progressBar != null) {
            // A null or empty message hides the text view, leaving just the progress bar.
            if (TextUtils.isEmpty(msg)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(msg);
            }
        } else {
            pendingMessage = msg;
        }
    }

    public void setIcon(int resId) {
        // mode is set before the view check, so an icon set before creation still selects the
        // status layout when it is replayed.
        mode = MODE_STATUS;
        if (loadingLayout != null) {
            statusIcon.setImageResource(resId);
            updateLayout();
        } else {
            pendingIcon = resId;
        }
    }

    public void setStatus(String status) {
        mode = MODE_STATUS;
        if (loadingLayout != null) {
            updateLayout();
            // A null or empty status hides the text, leaving only the icon in the status layout.
            if (TextUtils.isEmpty(status)) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(status);
            }
        } else {
            pendingStatus = status;
        }
    }


}
