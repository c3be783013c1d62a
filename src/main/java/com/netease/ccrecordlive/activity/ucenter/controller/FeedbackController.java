/*
 * Shows a list of feedback categories and logs which one was tapped. createAdapter makes a
 * UCenterTextAdapter, sets this controller as its click callback, and fills it through setHost
 * before returning it. The list has a header row, then five category rows with rows from the
 * type-only constructor between them. Taps reach onItemClick, which writes the tapped entry's tag
 * under TAG_FEEDBACK for each of the five category actions.
 */
package com.netease.ccrecordlive.activity.ucenter.controller;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.adapter.UCenterTextAdapter;
import com.netease.ccrecordlive.activity.ucenter.contract.ItemClickCallback;
import com.netease.ccrecordlive.activity.ucenter.model.SettingAction;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能反馈
 */

public class FeedbackController extends ProfileEditBase implements ItemClickCallback {

    public FeedbackController(Context context) {
        super(context);
    }

    @Override
    public void register() {
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        UCenterTextAdapter adapter = new UCenterTextAdapter();
        adapter.setItemClickListener(this);
        setHost(adapter);
        return adapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * The list order is the display order: a type 10 header with action NONE, then type 9 entries
     * for categories 1 to 5 with a type 3 entry between each pair, ten rows in all.
     */
    private void setHost(UCenterTextAdapter adapter) {
        List<UCenterSettingEntity> items = new ArrayList<>();
        // 第一个参数为条目的编辑器类型
        items.add(new UCenterSettingEntity(10, AppResHelper.getString(R.string.text_ucenter_feedback_feedback_type), SettingAction.NONE));
        items.add(new UCenterSettingEntity(9, AppResHelper.getString(R.string.text_ucenter_feedback_feedback_type_1), SettingAction.FEEDBACK_TYPE_1));
        items.add(new UCenterSettingEntity(3));
        items.add(new UCenterSettingEntity(9, AppResHelper.getString(R.string.text_ucenter_feedback_feedback_type_2), SettingAction.FEEDBACK_TYPE_2));
        items.add(new UCenterSettingEntity(3));
        items.add(new UCenterSettingEntity(9, AppResHelper.getString(R.string.text_ucenter_feedback_feedback_type_3), SettingAction.FEEDBACK_TYPE_3));
        items.add(new UCenterSettingEntity(3));
        items.add(new UCenterSettingEntity(9, AppResHelper.getString(R.string.text_ucenter_feedback_feedback_type_4), SettingAction.FEEDBACK_TYPE_4));
        items.add(new UCenterSettingEntity(3));
        items.add(new UCenterSettingEntity(9, AppResHelper.getString(R.string.text_ucenter_feedback_feedback_type_5), SettingAction.FEEDBACK_TYPE_5));
        adapter.setItems(items);
    }

    /**
     * Entries that are null, are not a settings entity, or have no action are dropped; the
     * header's NONE action matches no case, so tapping it does nothing.
     */
    @Override
    public void onItemClick(View itemView, Object itemData) {
        if (itemData == null) {
            return;
        }

        if (!(itemData instanceof UCenterSettingEntity)) {
            return;
        }

        UCenterSettingEntity menu = (UCenterSettingEntity) itemData;

        if (menu.action == null) {
            return;
        }

        // All five cases run the same call, so the logged text comes only from menu.tag and not
        // from the action itself.
        switch (menu.action) {
            case FEEDBACK_TYPE_1:
                Log.e("TAG_FEEDBACK", menu.tag, true);
                break;
            case FEEDBACK_TYPE_2:
                Log.e("TAG_FEEDBACK", menu.tag, true);
                break;
            case FEEDBACK_TYPE_3:
                Log.e("TAG_FEEDBACK", menu.tag, true);
                break;
            case FEEDBACK_TYPE_4:
                Log.e("TAG_FEEDBACK", menu.tag, true);
                break;
            case FEEDBACK_TYPE_5:
                Log.e("TAG_FEEDBACK", menu.tag, true);
                break;
        }
    }
}
