/*
 * Supplies a fixed list of bound game roles to a profile list adapter and reacts to taps on it.
 * createAdapter builds a UCenterProfileAdapter, registers this controller as its click callback,
 * and then fills it through loadBindingGames, so the adapter already holds its items when it is
 * returned. Each role row carries type 11 and the modify action, and a final type 12 row carries
 * the add action. onItemClick turns those two actions into short toasts.
 */
package com.netease.ccrecordlive.activity.ucenter.controller;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.ui.UITools;
import com.netease.ccrecordlive.activity.ucenter.adapter.UCenterProfileAdapter;
import com.netease.ccrecordlive.activity.ucenter.contract.ItemClickCallback;
import com.netease.ccrecordlive.activity.ucenter.model.SettingAction;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;
import com.netease.ccrecordlive.application.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定的游戏列表
 */
public class BindingGameController extends ProfileEditBase implements ItemClickCallback {


    public BindingGameController(Context context) {
        super(context);
    }

    @Override
    public void register() {

    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        UCenterProfileAdapter adapter = new UCenterProfileAdapter();
        adapter.setItemClickListener(this);
        loadBindingGames(adapter);
        return adapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Builds nine role rows in display order, each with a role name and a server text in
     * configValue. Only the first two also set imageUrl; the others reach the adapter with the
     * entity's default imageUrl.
     */
    private void loadBindingGames(UCenterProfileAdapter adapter) {
        List<UCenterSettingEntity> items = new ArrayList<>();

        // One variable is reused for every row, but each add stores the current object before a
        // new one is assigned, so rows never share state.
        UCenterSettingEntity item;

        // 第一个参数为条目的编辑器类型
        item = new UCenterSettingEntity(11, "角色1", SettingAction.MODIFY_BINDING_GAME);
        item.imageUrl = "http://img5.imgtn.bdimg.com/it/u=4267222417,1017407570&fm=200&gp=0.jpg";
        item.configValue = "服务器1";
        items.add(item);
        item = new UCenterSettingEntity(11, "\u89d2\u82722222222222222222222222222222222222222222222222222222222222222222222", SettingAction.MODIFY_BINDING_GAME);
        item.imageUrl = "http://img.douxie.com/attach/image/201612/05/bdab3b3c36a8.jpg";
        item.configValue = "服务器2";
        items.add(item);
        item = new UCenterSettingEntity(11, "角色3", SettingAction.MODIFY_BINDING_GAME);
        item.configValue = "服务器3";
        items.add(item);
        item = new UCenterSettingEntity(11, "角色4", SettingAction.MODIFY_BINDING_GAME);
        item.configValue = "服务器4";
        items.add(item);
        item = new UCenterSettingEntity(11, "\u89d2\u82725555555555555555555555555555", SettingAction.MODIFY_BINDING_GAME);
        item.configValue = "服务器5";
        items.add(item);
        item = new UCenterSettingEntity(11, "角色6", SettingAction.MODIFY_BINDING_GAME);
        item.configValue = "\u670d\u52a1\u56686666666666666666666666666666666666666666666666666666666666666666666666666666666";
        items.add(item);
        item = new UCenterSettingEntity(11, "角色7", SettingAction.MODIFY_BINDING_GAME);
        item.configValue = "服务器7";
        items.add(item);
        item = new UCenterSettingEntity(11, "角色8", SettingAction.MODIFY_BINDING_GAME);
        item.configValue = "服务器8";
        items.add(item);
        item = new UCenterSettingEntity(11, "角色9", SettingAction.MODIFY_BINDING_GAME);
        item.configValue = "服务器9";
        items.add(item);
        // The add row goes last with an empty title, so it follows all role rows; setItems then
        // hands the whole list over at once.
        items.add(new UCenterSettingEntity(12, "", SettingAction.ADD_BINDING_GAME));
        adapter.setItems(items);

    }


    /**
     * Skips null data, data of other types, and entities with no action; any action other than the
     * two below is also ignored.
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

        switch (menu.action) {
            case MODIFY_BINDING_GAME:
                UITools.showToast(AppContext.getInstance(), "修改绑定角色", Toast.LENGTH_SHORT);
                break;
            case ADD_BINDING_GAME:
                UITools.showToast(AppContext.getInstance(), "添加绑定角色", Toast.LENGTH_SHORT);
                break;
        }
    }
}
