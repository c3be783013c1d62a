/*
 * Drives a user-center settings list: it builds an ordered list of setting rows, feeds it to a
 * RecyclerView adapter and turns row clicks into screen launches, web pages, dialogs or cache
 * clearing. The adapter comes from createAdapter, and register must run to subscribe to the event
 * bus, start the cache-size lookup and listen to UpdateManager. Event-bus handlers and callbacks
 * then patch single rows in place, or rebuild the list. onDestroy undoes each subscription that
 * register made.
 */
package com.netease.ccrecordlive.activity.ucenter.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.stats.PairKey;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ConfigManager;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.cc.utils.update.UpdateManager;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.MyLiveRoomActivity;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.activity.login.LoginActivity;
import com.netease.ccrecordlive.activity.ucenter.AboutActivity;
import com.netease.ccrecordlive.activity.ucenter.BindingGamesActivity;
import com.netease.ccrecordlive.activity.ucenter.CancelAccountActivity;
import com.netease.ccrecordlive.activity.ucenter.FansGroupSettingActivity;
import com.netease.ccrecordlive.activity.ucenter.FeedbackActivity;
import com.netease.ccrecordlive.activity.ucenter.adapter.UCenterSettingsAdapter;
import com.netease.ccrecordlive.activity.ucenter.contract.ItemClickCallback;
import com.netease.ccrecordlive.activity.ucenter.model.SettingAction;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterFansAdageEntity;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;
import com.netease.ccrecordlive.activity.ucenter.model.WebSettingEntranceModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.JsonTableHelper;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.cache.CacheController;
import com.netease.ccrecordlive.controller.fans.FansBadgeController;
import com.netease.ccrecordlive.controller.fans.FansGroupManager;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.realnameauth.AuthStatusEvent;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.controller.uinfo.UserDetailWrapper;
import com.netease.ccrecordlive.holder.ObjectIntHolder;
import com.netease.ccrecordlive.event.PlaybackInfoUpdatedEvent;
import com.netease.ccrecordlive.activity.ucenter.event.GameRoleBindEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's click callback, the update-silent-mode listener and the cache-size
 * callback, so one instance receives all three kinds of notification.
 */
public class UCenterController extends ProfileEditBase
		implements UpdateManager.SilentModeListener, ItemClickCallback, CacheController.CacheSizeCallback {
	/**
	 * Null until createAdapter runs, which is why the event handlers and onSizeLoaded check it
	 * before use.
	 */
	private UCenterSettingsAdapter adapter;
	/**
	 * Created in register rather than the constructor, so it is null before register and the
	 * helpers that use it guard against that.
	 */
	private CacheController liveController;

	public UCenterController(Context context) {
		super(context);
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		adapter = new UCenterSettingsAdapter();
		adapter.setItemClickListener(this);
		// The rows are filled before the adapter is returned, so the list is populated on its
		// first display.
		loadSettingItems(adapter);
		return adapter;
	}

	@Override
	public void register() {
		// Subscribing here lets the @Subscribe handlers below receive events; onDestroy
		// unregisters it to stop them.
		EventBusHelper.register(this);
		initLiveController();
		UpdateManager.getInstance().addListener(this);
	}

	private void initLiveController() {
		this.liveController = new CacheController();
		// Requests the current cache size with this as callback; the answer arrives in
		// onSizeLoaded, which replaces the placeholder size set by addClearCacheItem.
		this.liveController.loadCacheSize(this);
	}

	private void detachLiveController() {
		if (this.liveController != null) {
			// Passes this as callback again, so any size reported after clearing flows through
			// onSizeLoaded back into the clear-cache row.
			this.liveController.clearCache(this);
		}
	}

	private void stopLiveController() {
		if (this.liveController != null) {
			this.liveController.unsubscribe();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering, unsubscribing the cache controller and removing the update listener
		// mirror register, so the destroyed controller gets no more callbacks.
		EventBusHelper.unregister(this);
		stopLiveController();
		UpdateManager.getInstance().removeListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UserDetailWrapper event) {
		// Profile updates can arrive without a detail object; only a full event updates the avatar
		// and nickname on the profile row.
		if (adapter != null && event != null && event.detail != null) {
			adapter.updateImageAndTag(event.detail.pUrl, event.detail.nickname);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GameRoleBindEvent event) {
		if (adapter != null) {
			// A missing bind object and an empty role name are handled alike: the row shows a
			// fixed placeholder text and an empty icon.
			if (event.bindInfo == null || !StringUtils.isNotEmpty(event.bindInfo.rolename)) {
				adapter.updateGameRole("未设置", "");
			} else {
				adapter.updateGameRole(event.bindInfo.rolename, event.bindInfo.gameIcon);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AuthStatusEvent event) {
		if (adapter != null && event != null) {
			adapter.updateVerification(event.isSuccess());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ObjectIntHolder holder) {
		// Only holders whose number is 1 refresh the fans-badge row; other values are ignored.
		if (holder.number == 1 && adapter != null) {
			adapter.refreshFansBadge();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PlaybackInfoUpdatedEvent event) {
		// Builds the playback row just as addPlaybackItem does, with its switch on only when
		// switchX is 1.
		UCenterSettingEntity item = new UCenterSettingEntity(14, R.drawable.icon_play_back,
				AppResHelper.getString(R.string.text_ucenter_auto_playback, new Object[0]),
				SettingAction.PLAYBACK_SWITCH,
				UInfoController.getInstance().playbackInfo.switchX == 1);
		item.showReadPoint = UInfoController.getInstance().isPlaybackAvailableForAnchor();
		// If the adapter reports that it did not update the row, for example because the row was
		// not in the list, the whole list is rebuilt so addPlaybackItem can decide again whether
		// to include it.
		if (adapter != null && !adapter.updateItem(item)) {
			loadSettingItems(adapter);
		}
	}

	@Override
	public void onSilentModeChanged(boolean isChanged) {
		adapter.setShowReadPoint(isChanged);
	}

	private void addFansGroupItem(List<UCenterSettingEntity> settingEntities) {
		UCenterSettingEntity fansItem = new UCenterSettingEntity(5, R.drawable.icon_fan_group,
				AppResHelper.getString(R.string.text_my_fan_group, new Object[0]), SettingAction.MY_FAN_GROUP);
		// A missing current group yields a fixed text; otherwise the group name is used, and a
		// null name leaves configValue null, which the length check below lets through.
		String value = FansGroupManager.getInstance().getCurrentGroup() == null ? "已设置"
				: FansGroupManager.getInstance().getCurrentGroup().groupName;
		// hasFansGroup takes priority: when it is false, the fixed text with a leading space is
		// shown whatever the current group is.
		fansItem.configValue = !FansGroupManager.getInstance().hasFansGroup ? " 未设置" : value;
		// Values over 10 characters are cut to 10 plus an ellipsis; a 12-character name becomes
		// its first 10 characters followed by "...", while a 10-character name is left unchanged.
		if (!(fansItem.configValue == null || fansItem.configValue.length() <= 10)) {
			fansItem.configValue = fansItem.configValue.substring(0, 10) + "...";
		}
		settingEntities.add(fansItem);
	}

	/**
	 * Does nothing until the list has been loaded. It updates the fans-group row.
	 */
	public void updateFansItem() {
		// Only rows that are already in the adapter are edited, and the same value and truncation
		// rules as addFansGroupItem are applied to each MY_FAN_GROUP row.
		if (adapter != null && adapter.getItems() != null && adapter.getItems().size() != 0) {
			String value = FansGroupManager.getInstance().getCurrentGroup() == null ? "已设置"
					: FansGroupManager.getInstance().getCurrentGroup().groupName;
			for (UCenterSettingEntity item : adapter.getItems()) {
				if (item.action == SettingAction.MY_FAN_GROUP) {
					item.configValue = !FansGroupManager.getInstance().hasFansGroup ? " 未设置" : value;
					if (!(item.configValue == null || item.configValue.length() <= 10)) {
						item.configValue = item.configValue.substring(0, 10) + "...";
					}
				}
			}
			// The row objects are changed in place, so a full refresh is needed for the list to
			// redraw them.
			adapter.notifyDataSetChanged();
			Log.info("TAG_DEBUG_FANS", "updateFansItem ok", false);
		}
	}

	private void addUpdateItem(List<UCenterSettingEntity> settingList) {
		UCenterSettingEntity entity = new UCenterSettingEntity(13, R.drawable.icon_check_update,
				AppResHelper.getString(R.string.text_check_update, new Object[0]), SettingAction.CHECK_APP_UPDATE);
		// The red dot on the update row follows UpdateManager's displayed flag when the list is
		// built; onSilentModeChanged changes it later.
		entity.showReadPoint = UpdateManager.getInstance().isDisplayed;
		settingList.add(entity);
	}

	private void addPlaybackItem(List<UCenterSettingEntity> settingList) {
		// The playback row and its trailing code-2 entry are added only when playbackInfo exists
		// and showSwtich is 1; otherwise nothing is added.
		if (UInfoController.getInstance().playbackInfo != null
				&& UInfoController.getInstance().playbackInfo.showSwtich == 1) {
			UCenterSettingEntity item = new UCenterSettingEntity(14, R.drawable.icon_play_back,
					AppResHelper.getString(R.string.text_ucenter_auto_playback, new Object[0]),
					SettingAction.PLAYBACK_SWITCH,
					UInfoController.getInstance().playbackInfo.switchX == 1);
			item.showReadPoint = UInfoController.getInstance().isPlaybackAvailableForAnchor();
			settingList.add(item);
			settingList.add(new UCenterSettingEntity(2));
		}
	}

	/**
	 * The order of additions is the display order.
	 */
	private void loadSettingItems(UCenterSettingsAdapter dataAdapter) {
		// Entries created with just the code 1 or 2 are placed between the clickable rows; their
		// codes are passed on to the adapter unchanged.
		List<UCenterSettingEntity> settingList = new ArrayList<>();
		addProfileItem(settingList);
		settingList.add(new UCenterSettingEntity(1));
		addFansGroupItem(settingList);
		settingList.add(new UCenterSettingEntity(2));
		settingList.add(new UCenterSettingEntity(5, R.drawable.icon_game_role_bind,
				AppResHelper.getString(R.string.text_game_role_bind, new Object[0]), SettingAction.GAME_ROLE_BIND));
		settingList.add(new UCenterSettingEntity(2));
		settingList.add(
				new UCenterFansAdageEntity(5, R.drawable.icon_fans_badge_setting,
						AppResHelper.getString(R.string.text_fans_badge, new Object[0]),
						SettingAction.FANS_BADGE_SETTING,
						FansBadgeController.getInstance().badgeInfo));
		settingList.add(new UCenterSettingEntity(2));
		addAnchorHelpItem(settingList);
		settingList.add(new UCenterSettingEntity(1));
		// The guild row appears only when the config value "setting-sign" is exactly "1"; a
		// missing value or any other value hides it.
		if (TextUtils.equals(ConfigManager.getInstance().getValue("setting-sign"), "1")) {
			settingList.add(new UCenterSettingEntity(5, R.drawable.icon_ucenter_guild,
					AppResHelper.getString(R.string.text_ucenter_my_guild, new Object[0]), SettingAction.MY_GUILD));
			settingList.add(new UCenterSettingEntity(2));
		}
		// The live-data row follows the same rule, with the key "setting-livedata".
		if (TextUtils.equals(ConfigManager.getInstance().getValue("setting-livedata"), "1")) {
			addLiveDataItem(settingList);
			settingList.add(new UCenterSettingEntity(2));
		}
		addVerificationItem(settingList);
		settingList.add(new UCenterSettingEntity(1));
		addPlaybackItem(settingList);
		settingList.add(new UCenterSettingEntity(5, R.drawable.icon_ucenter_about,
				AppResHelper.getString(R.string.text_ucenter_about, AppResHelper.getString(R.string.app_name)),
				SettingAction.ABOUT_APP));
		settingList.add(new UCenterSettingEntity(2));
		addUpdateItem(settingList);
		settingList.add(new UCenterSettingEntity(2));
		addClearCacheItem(settingList);
		// Unlike the rows before it, the clear-cache row is followed by no code-2 entry, so it
		// sits directly above the unsubscribe row.
		addUnsubscribeItem(settingList);
		addPrivacyItems(settingList);
		settingList.add(new UCenterSettingEntity(1));
		settingList.add(new UCenterSettingEntity(4,
				AppResHelper.getString(R.string.text_ucenter_logout, new Object[0]), SettingAction.LOGOUT));
		// Each rebuild replaces the adapter's whole item list, so changes made earlier in place,
		// such as a loaded cache size, are replaced by the defaults here.
		dataAdapter.setItems(settingList);
	}

	private void addLiveDataItem(List<UCenterSettingEntity> settingList) {
		settingList.add(new UCenterSettingEntity(5, R.drawable.icon_live_data,
				AppResHelper.getString(R.string.text_live_data, new Object[0]), SettingAction.LIVE_DATA));
	}

	private void addAnchorHelpItem(List<UCenterSettingEntity> settingList) {
		settingList.add(new UCenterSettingEntity(5, R.drawable.icon_anchor_help,
				AppResHelper.getString(R.string.text_anchor_help, new Object[0]), SettingAction.ANCHOR_HELP));
	}

	private void addClearCacheItem(List<UCenterSettingEntity> settingList) {
		UCenterSettingEntity item = new UCenterSettingEntity(5, R.drawable.icon_ucenter_clear_cache,
				AppResHelper.getString(R.string.text_ucenter_clear_cache, new Object[0]), SettingAction.CLEAR_CACHE);
		// Placeholder size shown until onSizeLoaded supplies the real one.
		item.configValue = "0.00M";
		settingList.add(item);
	}

	private void addUnsubscribeItem(List<UCenterSettingEntity> settingList) {
		settingList.add(new UCenterSettingEntity(5, R.drawable.icon_unregister_account,
				AppResHelper.getString(R.string.text_unsubscribe, new Object[0]), SettingAction.UNSUBSCRIBE));
	}

	private void addVerificationItem(List<UCenterSettingEntity> settingList) {
		UCenterSettingEntity item = new UCenterSettingEntity(5, R.drawable.icon_ucenter_verification,
				AppResHelper.getString(R.string.text_ucenter_my_verification, new Object[0]),
				SettingAction.MY_VERIFICATION);
		// The label is read from RealNameAuthUtil once, when the list is built; AuthStatusEvent
		// updates it later through the adapter.
		item.configValue = AppResHelper.getString(
				RealNameAuthUtil.isRealNameAuthed() ? R.string.text_ucenter_my_verification_verified
						: R.string.text_ucenter_my_verification_unverified,
				new Object[0]);
		settingList.add(item);
	}

	private void addProfileItem(List<UCenterSettingEntity> settingList) {
		// The profile row is added even when user details are missing; in that case, and for any
		// null field, the image and tag keep whatever the entity starts with.
		UCenterSettingEntity item = new UCenterSettingEntity(6);
		if (UInfoController.getInstance().userDetailInfo != null) {
			if (UInfoController.getInstance().userDetailInfo.pUrl != null) {
				item.imageUrl = UInfoController.getInstance().userDetailInfo.pUrl;
			}
			if (UInfoController.getInstance().userDetailInfo.nickname != null) {
				item.tag = UInfoController.getInstance().userDetailInfo.nickname;
			}
		}
		settingList.add(item);
	}

	private void addPrivacyItems(List<UCenterSettingEntity> settingList) {
		// A null result adds no rows at all.
		List<WebSettingEntranceModel> data = JsonTableHelper.getSerializableList("cc_recorder_privacy_setting_list",
				WebSettingEntranceModel.class);
		if (data != null) {
			List<WebSettingEntranceModel> list = new ArrayList<>();
			for (WebSettingEntranceModel info : data) {
				// Disabled entries are dropped first so that separators are counted only between
				// rows that are shown.
				if (info.isEnable()) {
					list.add(info);
				}
			}
			if (!list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					WebSettingEntranceModel model = list.get(i);
					UCenterSettingEntity entry = new UCenterSettingEntity(5, model.getTitle(), SettingAction.WEB_PAGE);
					// The whole model is stored as JSON in configValue; the WEB_PAGE click branch
					// parses it back to get the URL.
					entry.configValue = new Gson().toJson(model);
					entry.imageUrl = model.getIconUrl();
					settingList.add(entry);
					// Separators go only between entries: 3 enabled entries give 3 rows and 2
					// code-2 entries, with none after the last row.
					if (i != list.size() - 1) {
						settingList.add(new UCenterSettingEntity(2));
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(View view, Object item) {
		// Clicks on anything other than a setting entity, or on an entity without an action, are
		// ignored.
		if (item != null && (item instanceof UCenterSettingEntity)) {
			UCenterSettingEntity entity = (UCenterSettingEntity) item;
			if (entity.action != null) {
				switch (entity.action) {
					case MY_LIVE_CHANNEL:
						MyLiveRoomActivity.start(this.context);
						return;
					case MY_BINDING_GAMES:
						BindingGamesActivity.start(this.context);
						return;
					case FEEDBACK:
						FeedbackActivity.start(this.context);
						return;
					case WEB_PAGE:
						// If configValue cannot be parsed into a model, the click does nothing.
						WebSettingEntranceModel info = JsonModel.parseObject(entity.configValue,
								WebSettingEntranceModel.class);
						if (info != null) {
							BannerActivity.startBannerWithTitle(this.context, info.getUrl(), null);
							return;
						}
						return;
					case LOGOUT:
						showLogoutDialog();
						return;
					case CHECK_APP_UPDATE:
						UpdateManager.checkUpdate(2);
						return;
					case MY_FAN_GROUP:
						AppContext.getInstance().currentActivity.startActivity(
								new Intent(AppContext.getInstance().currentActivity, FansGroupSettingActivity.class));
						return;
					case FANS_BADGE_SETTING:
						BannerActivity.startBannerWithTitle(AppContext.getInstance().currentActivity,
								ServerUrls.fanBadgeSetUrl,
								this.context.getString(R.string.text_fans_badge));
						return;
					case GAME_ROLE_BIND:
						BannerActivity.startBanner(AppContext.getInstance().currentActivity, ServerUrls.ccGameRoleUrl);
						return;
					case ANCHOR_HELP:
						String anchorAssGameUrl = ServerUrls.anchorAssistantGameUrl;
						// Query parameters are added only when there is a channel history and both
						// roomId and cid are non-zero.
						if (!(ChooseSessionHolder.getInstance().channelHistory == null
								|| ChooseSessionHolder.getInstance().channelHistory.roomId == 0
								|| ChooseSessionHolder.getInstance().channelHistory.cid == 0)) {
							// For roomId 123 and cid 456 the URL ends up as the base URL plus
							// "?room_id=123&subcid=456".
							anchorAssGameUrl = anchorAssGameUrl + String.format("?room_id=%s&subcid=%s",
									Integer.valueOf(ChooseSessionHolder.getInstance().channelHistory.roomId),
									Integer.valueOf(ChooseSessionHolder.getInstance().channelHistory.cid));
						}
						BannerActivity.startBannerWithTitle(AppContext.getInstance().currentActivity, anchorAssGameUrl,
								AppResHelper.getString(R.string.text_anchor_help, new Object[0]));
						return;
					case MY_VERIFICATION:
						RealNameAuthUtil.startZhimaAuthCheck();
						ClickEventReporter.buildAndPostLog("clk_mob_12_24", "-2",
								PairKey.join("G10321", "155182"));
						return;
					case MY_GUILD:
						// Both the guild and the live-data pages read their URL from config at
						// click time; an empty or missing value makes the click do nothing.
						String guildUrl = ConfigManager.getInstance().getValue("setting-signurl");
						if (!TextUtils.isEmpty(guildUrl)) {
							BannerActivity.startBannerWithTitle(AppContext.getInstance().currentActivity,
									guildUrl, AppResHelper.getString(R.string.text_ucenter_my_guild, new Object[0]));
							return;
						}
						return;
					case ABOUT_APP:
						AboutActivity.start(this.context);
						return;
					case LIVE_DATA:
						String liveDataUrl = ConfigManager.getInstance().getValue("setting-livedataurl");
						if (!TextUtils.isEmpty(liveDataUrl)) {
							BannerActivity.startBannerWithTitleVisibility(AppContext.getInstance().currentActivity,
									liveDataUrl, false);
							return;
						}
						return;
					case CLEAR_CACHE:
						// Starts the cache clearing; the row's size label is then updated through
						// onSizeLoaded.
						detachLiveController();
						return;
					case UNSUBSCRIBE:
						CancelAccountActivity.start(AppContext.getInstance().currentActivity);
						return;
					default:
						return;
				}
			}
		}
	}

	private void showLogoutDialog() {
		// The dialog is final so the two click listeners can dismiss it.
		final NiftyDialogBuilder dialog = new NiftyDialogBuilder(this.context);
		UITools
				.showDialogWithButtonsAndDismiss(dialog, null,
						AppResHelper.getString(R.string.tip_loginout, new Object[0]),
						AppResHelper.getString(R.string.text_cancel, new Object[0]),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								BehaviorLog.logClick(
										"com/netease/ccrecordlive/activity/ucenter/controller/UCenterController",
										"onClick", "446", v);
							}
						}, AppResHelper.getString(R.string.text_confirm_logout, new Object[0]),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The login screen is launched before LoginManager's logout call,
								// and the dialog is dismissed after both.
								LoginActivity.launch(UCenterController.this.context);
								LoginManager.getInstance().logout();
								dialog.dismiss();
								BehaviorLog.logClick(
										"com/netease/ccrecordlive/activity/ucenter/controller/UCenterController",
										"onClick", "451", v);
							}
						}, true);
	}

	@Override
	public void onSizeLoaded(String cacheSize) {
		// Size results that arrive before the adapter exists are dropped; the current thread name
		// is logged with the size.
		if (this.adapter != null) {
			Log.debug("TAG_UCENTER",
					String.format("cacheSize = %s thread = %s ", cacheSize, Thread.currentThread().getName()), false);
			this.adapter.updateClearCache(cacheSize);
		}
	}
}
