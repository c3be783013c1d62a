/*
 * Common base that ties one controller to its manager. registerController fills in manager, and
 * the host and activity are reached through it. Both come back null while the controller is
 * unregistered, and after the manager's dispatchDestroy clears its host. The lifecycle hooks are
 * empty, so subclasses override only the ones they need.
 */
package com.netease.ccrecordlive.activity.living.controller.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseController<M extends ControllerManager> {

    public M manager = null;

    protected HostProvider getHost() {
        return manager == null ? null : manager.getHost();
    }

    protected FragmentActivity getActivity() {
        HostProvider host = getHost();
        return host == null ? null : host.getActivity();
    }

    public void closeRoom() {
        HostProvider host = getHost();
        if(host == null) {
            return;
        }
        host.closeRoom();
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onDetach() {

    }

    public int uiState = 0;
    public int loadState = 0;

    public void onViewCreated(View contentView, Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}

}
