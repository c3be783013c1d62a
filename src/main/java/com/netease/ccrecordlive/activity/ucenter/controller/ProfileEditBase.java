/*
 * Sets up a vertical settings list for a page and passes page-level UI requests on to an optional
 * host view. bindRecyclerView finds the list by id and fills it with the adapter that the subclass
 * builds. Every host call checks for null, so nothing happens until setHost is called. Subclasses
 * supply event registration, the adapter and handling of activity results.
 */
package com.netease.ccrecordlive.activity.ucenter.controller;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.contract.UCenterPageView;
import com.netease.ccrecordlive.application.AppContext;

public abstract class ProfileEditBase {
    Context context;

    private UCenterPageView host;

    ProfileEditBase(Context context) {
        this.context = context;
    }

    /**
     * createAdapter runs only when R.id.setting_list exists in the given view, so a subclass's
     * adapter state exists only after a successful bind.
     */
    public void bindRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.setting_list);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.getInstance(), RecyclerView.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(createAdapter());
        }
    }

    public void setHost(UCenterPageView host) {
        this.host = host;
    }

    /**
     * Returns null both before setHost and when the host itself has no fragment. The callers below
     * use this to decide whether to do nothing.
     */
    Fragment getFragment() {
        return host == null ? null : host.getFragment();
    }

    void showLoading(String title) {
        if (host != null) {
            host.setTitle(title);
        }
    }

    void hideLoading() {
        if (host != null) {
            host.showLoading();
        }
    }

    void dismissDialog() {
        if (host != null) {
            host.hideLoading();
        }
    }

    void showMessageWithAction(String message, View.OnClickListener listener) {
        if (host != null) {
            host.setRightButton(message, listener);
        }
    }

    void retryLastAction() {
        dismissDialog();
    }

    /**
     * Closes the activity that holds the host fragment. Nothing happens when there is no fragment
     * or the fragment is detached, because getActivity then returns null.
     */
    void finishActivity() {
        Fragment fragment = getFragment();
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Launches from the fragment, so the result comes back through the fragment's
     * onActivityResult. Without a fragment the intent is silently dropped.
     */
    void launchForResult(Intent intent, int requestCode) {
        if (getFragment() != null) {
            getFragment().startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Empty hook that subclasses override to release registrations and pending work.
     */
    public void onDestroy() {}

    /**
     * activity注册通道
     */
    public abstract void register();

    /**
     * 创建不同页面的通用Adapter
     *
     * @return Adapter
     */
    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * Receives the request codes that were passed to launchForResult.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
