/*
 * Offers a take, pick or cancel choice in a pop-up and reports the choice, with the current media
 * type, to a listener. The constructor inflates the layout and labels the options for photos (type
 * 1) or videos (type 2). setMediaType must be called before showing so the callbacks carry the
 * right type. Every click, on an option or on the root view, dismisses the window.
 */
package com.netease.ccrecordlive.activity.realnameauth.views;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;

public class RnaSelectAuthMediaPopWindow extends PopupWindow implements View.OnClickListener {

    private OnAuthMediaSelectListener listener;

    private TextView takePhotoView, pickPhotoView, cancelView;
    /**
     * 0 until setMediaType runs; passed unchanged to the listener.
     */
    private int mediaType;

    public RnaSelectAuthMediaPopWindow(Context context, int type, OnAuthMediaSelectListener listener) {
        View view = View.inflate(context, R.layout.pop_window_rna_select_auth_media, null);

        setContentView(view);

        this.listener = listener;

        initViews(view, type);
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    private void initViews(View rootView, int type) {
        takePhotoView = rootView.findViewById(R.id.txt_take);
        pickPhotoView = rootView.findViewById(R.id.txt_pick);
        cancelView = rootView.findViewById(R.id.txt_cancel);

        // Any other type keeps the labels from the layout.
        if (type == 1) {
            takePhotoView.setText(AppResHelper.getString(R.string.rna_pop_menu_take_photo));
            pickPhotoView.setText(AppResHelper.getString(R.string.rna_pop_menu_pick_photo));
        } else if (type == 2) {
            takePhotoView.setText(AppResHelper.getString(R.string.rna_pop_menu_take_video));
            pickPhotoView.setText(AppResHelper.getString(R.string.rna_pop_menu_pick_video));
        }

        pickPhotoView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // A click on the root, outside the options, also lands in onClick and only dismisses.
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_pick:
                // The listener may be null; the window still dismisses.
                if (listener != null) {
                    listener.onPickMedia(mediaType);
                }
                break;
            case R.id.txt_take:
                if (listener != null) {
                    listener.onTakeMedia(mediaType);
                }
                break;
            case R.id.txt_cancel:
                break;
        }
        // Reached in every case, including cancel and the root view.
        dismiss();
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/views/RnaSelectAuthMediaPopWindow", "onClick",
                "62", view);
    }

    public interface OnAuthMediaSelectListener {
        void onTakeMedia(int type);

        void onPickMedia(int type);
    }
}
