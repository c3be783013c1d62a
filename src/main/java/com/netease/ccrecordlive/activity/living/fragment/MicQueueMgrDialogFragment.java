/*
 * A dialog that shows the mic queue manager as a child fragment and a tab label with the speaker
 * count. Once its view exists, it creates a MicQueueController and passes itself as the
 * SpeakerTagView. Counts then reach the label through updateSpeakerCount. onDestroy releases the
 * controller.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.netease.cc.utils.DialogUtil;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.widget.callback.SpeakerTagView;
import com.netease.ccrecordlive.controller.micqueue.MicQueueController;

public class MicQueueMgrDialogFragment extends DialogFragment implements SpeakerTagView {
    private TextView micTabView;

    private MicQueueController micQueueController;

    @Override
    public void updateSpeakerCount(int action) {
        // The int is formatted into the room_speaker_tag string. micTabView is set in
        // onCreateView, so this must not run before the view is inflated.
        micTabView.setText(AppResHelper.getString(R.string.room_speaker_tag, action));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passes the activity's requested orientation, and a flag DeviceUtils derives from it, to
        // DialogUtil, which builds the dialog.
        boolean isLand = DeviceUtils.isNetwork3G(DeviceUtils.getRequestedOrientation(getActivity()));
        int requestedOrientation = getActivity().getRequestedOrientation();
        return DialogUtil.createDialog(getActivity(), requestedOrientation, isLand);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_living_room_mic_queue_dialog, container, false);
        micTabView = (TextView) v.findViewById(R.id.tv_mic_tab);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is created in onViewCreated, so this relies on the view having been
        // created before the fragment is destroyed.
        micQueueController.release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment goes into the layout_content container of this dialog's own layout,
        // using the child fragment manager.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.layout_content, new MicQueueMgrFragment()).commit();
        micQueueController = new MicQueueController(this);
    }
}
