/*
 * Hosts MicQueueMgrFragment as a child inside layout_content, above a tab label that shows a
 * position number. MicQueuePresenter is created in onViewCreated with this fragment as its
 * OnPositionListener, and it is unregistered in onDestroy. Each onPosition callback rewrites the
 * label. The dialog itself comes from DialogUtil, built from the activity's requested orientation
 * and a status-bar check.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.DialogUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.widget.micqueue.OnPositionListener;
import com.netease.ccrecordlive.controller.micqueue.MicQueuePresenter;

public class MicQueueDialogFragment extends DialogFragment implements OnPositionListener {
    private TextView speakerTagText;
    private MicQueuePresenter micQueueController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_living_room_mic_queue_dialog, container, false);
        speakerTagText = view.findViewById(R.id.tv_mic_tab);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored child is already in layout_content, so a new one is added only the first time.
        if (getChildFragmentManager().findFragmentById(R.id.layout_content) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            MicQueueMgrFragment micQueueMgrFragment = new MicQueueMgrFragment();
            transaction.add(R.id.layout_content, micQueueMgrFragment).commit();
        }

        // Passing this lets the presenter report positions through onPosition.
        micQueueController = new MicQueuePresenter(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag passed to DialogUtil is the result of DeviceUtils.hasStatusBar for the host
        // activity.
        boolean isNavigationBarShown = DeviceUtils.hasStatusBar(getActivity());
        int screenOrientation = getActivity().getRequestedOrientation();
        return DialogUtil.createDialog(getActivity(), screenOrientation, isNavigationBarShown);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onViewCreated having run, because that is the only place the presenter is
        // assigned.
        micQueueController.unregister();
    }

    @Override
    public void onPosition(int position) {
        // The position is inserted as the format argument of room_speaker_tag.
        speakerTagText.setText(AppResHelper.getString(R.string.room_speaker_tag, position));
    }
}
