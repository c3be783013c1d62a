/*
 * Holds the withdrawal verification in a dismissable container. newInstance stores the phone,
 * commit URL and web URL in the arguments bundle; once the view exists, the verify fragment is
 * placed into the rootview frame with those values. The listener handed to the child turns
 * onInputIncomplete into dismissing this container and passes onInputComplete on to the outer
 * callback. A successful check therefore closes the container and then notifies the caller.
 */
package com.netease.ccrecordlive.activity.cash.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.cc.base.fragment.DismissFragment;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.cash.view.InputCompleteListener;

public class WebWithDrawFragment extends DismissFragment {

    /**
     * Outer callback, kept as a field rather than in the bundle; it may be null.
     */
    private InputCompleteListener withdrawCallback;
    public FrameLayout rootView;

    public static WebWithDrawFragment newInstance(String phone, String commitUrl, String webUrl, InputCompleteListener listener) {
        // Each key written here must match the key read back in setupChildFragment, or the child
        // receives null for that value.
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("", commitUrl);
        bundle.putString("web_url", webUrl);
        WebWithDrawFragment fragment = new WebWithDrawFragment();
        fragment.setArguments(bundle);
        fragment.withdrawCallback = listener;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_web_withdraw, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The child is added only after the view exists, since it needs the rootview frame.
        setupChildFragment(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupChildFragment(View v) {
        rootView = (FrameLayout) v.findViewById(R.id.rootview);
        Bundle arguments = getArguments();
        // Without arguments no child fragment is added and the container stays empty.
        if (arguments != null) {

            FragmentDialogUtils.replaceFragment(getChildFragmentManager(), R.id.rootview, UserWebWithDrawVerifyFragment
                    .newInstance(arguments.getString("phone"),
                            arguments.getString(""),
                            arguments.getString("web_url"),

                            new InputCompleteListener() {

                                // Passes success on to the outer callback, if one was given.
                                @Override
                                public void onInputComplete() {
                                    if (withdrawCallback != null) {
                                        withdrawCallback.onInputComplete();
                                    }
                                }

                                // The child calls this for close, for the error dialog and first
                                // on success, so each of these dismisses the container.
                                @Override
                                public void onInputIncomplete() {
                                    //dismiss
                                    dismiss();
                                }
                            }
                    ));
        }

    }
}
