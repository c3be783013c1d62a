/*
 * Contract for the host of a controller manager: close the room and supply its FragmentActivity.
 */
package com.netease.ccrecordlive.activity.living.controller.base;

import androidx.fragment.app.FragmentActivity;

public interface HostProvider<H> {

    void closeRoom();
    FragmentActivity getActivity();

}
