/*
 * Inflates the fragment_success_auth layout into the container without attaching it, so the
 * fragment manager adds the view; the fragment keeps no state or logic.
 */
package com.netease.ccrecordlive.activity.realnameauth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.netease.ccrecordlive.R;

public class SuccessAuthFragment extends Fragment {


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_success_auth, container, false);
    }
}
