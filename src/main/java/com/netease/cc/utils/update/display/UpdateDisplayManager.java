/*
 * Implements UpdateCallback to show dialogs for each outcome of an update check, and
 * DownloadListener to show download progress in a notification. A notifiable update is held in
 * pendingUpdate and hasNewVersion until showPendingVersionDialog(true) shows it, or it is shown at
 * once when UpdateManager's updateType is 2. Only one dialog is tracked, in the dialog field; each
 * show method dismisses the current one first and draws on AppContext's current activity, doing
 * nothing if that activity is null or finishing. Dialog outcomes reach DisplayCallback, and
 * download events go through a NotificationDisplay that owns its own HandlerThread.
 */
package com.netease.cc.utils.update.display;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.common.callback.ResultCallback;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.ui.ProgressDialog;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.NotificationUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.cc.utils.update.UpdateCallback;
import com.netease.cc.utils.update.UpdateManager;
import com.netease.cc.utils.update.UpdateModel;
import com.netease.cc.utils.update.download.DownloadListener;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.constants.CcDirectories;

import java.io.File;

/**
 * 用于更新前后的ui展示,依赖 {@link UpdateManager}
 */
public class UpdateDisplayManager implements UpdateCallback, DownloadListener {

    /**
     * The confirm button clears this so that the new-version dialog's dismiss listener does not
     * also report dismissed=true after the confirm action; it is set back to true each time that
     * dialog is shown.
     */
    private boolean notifyOnDismiss = true;
    private DisplayCallback displayCallback;
    private DownloadDisplayCallback downloadCallback;
    /**
     * Set when a notifiable update arrives and cleared only when showPendingVersionDialog actually
     * shows the update; pendingUpdate itself is never cleared.
     */
    private boolean hasNewVersion = false;
    /**
     * The one dialog that is managed at a time; dismissDialog nulls it only if it was showing.
     */
    private Dialog dialog;
    private UpdateModel pendingUpdate;

    /**
     * Created lazily by setDismissListenerActive and then reused by every later dialog that
     * attaches it.
     */
    private DismissListener dismissListener;


    /**
     * Every use of this callback is null-checked, so events that happen before it is set are
     * dropped.
     */
    public void setDisplayCallback( DisplayCallback callback ) {
        this.displayCallback = callback;
    }

    @Override
    public void onUpdateCancel() {
        showCheckingDialog();
    }

    @Override
    public void onUpdateFound( UpdateModel model ) {
        // An update whose model says not to notify is ignored, and any earlier pending update
        // stays in place.
        if (model != null && model.isNotify()) {
            pendingUpdate = model;
            hasNewVersion = true;
            // Any other updateType leaves the update pending until showPendingVersionDialog(true)
            // is called.
            if (UpdateManager.getInstance().updateType == 2) {
                //该更新类型下立即弹框
                showPendingVersionDialog(true);
            }
        }
    }

    /**
     * Returns whether an update is pending; with activeCall true it also shows that update once
     * and clears hasNewVersion, so an immediate second call returns false.
     */
    public boolean showPendingVersionDialog( boolean activeCall ) {//立即执行是否满足显示
        Log.verbose("TAG_DEBUG_APP_UPDATE", "checkHasNewVersionDialog _showHasNewVersionDialog = " + hasNewVersion, false);
        if (hasNewVersion && pendingUpdate != null) {
            if (activeCall) {
                hasNewVersion = false;
                showNewVersionDialog(pendingUpdate);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onUpdateNotFound() {
        // The not-found and failed outcomes differ only in the message of the notice dialog.
        showNoticeDialog(AppResHelper.getString(R.string.text_notice_lastversion));
    }

    @Override
    public void onUpdateFailed() {
        showNoticeDialog(AppResHelper.getString(R.string.text_notice_noupdateversion));
    }


    @Override
    public void onStart() {
        // Each new download discards the previous display: its thread is quit and its queued
        // updates are dropped, so only one notification worker runs.
        if (downloadCallback instanceof NotificationDisplay) {
            ((NotificationDisplay) downloadCallback).release();
        }
        downloadCallback = new NotificationDisplay();
        downloadCallback.onStart();
    }

    @Override
    public void onProgress( float progress, long fileTotalSize ) {
        // Progress that arrives before onStart has created a display is dropped.
        if (downloadCallback != null) {
            downloadCallback.onProgress(progress, fileTotalSize);
        }
    }

    @Override
    public void onComplete() {
        // The notification is driven to full progress and stopped first, and then the display
        // callback receives onUpdateCancelled.
        if (downloadCallback != null) {
            downloadCallback.onStop();
        }
        if (displayCallback != null) {
            displayCallback.onUpdateCancelled();
        }
    }

    @Override
    public void onFailed( String failMsg ) {
        // The display callback hears onUpdateDismissed first; the download display then releases
        // its thread and shows the update-failed dialog.
        if (displayCallback != null) {
            displayCallback.onUpdateDismissed();
            Log.debug("TAG_DEBUG_APP_UPDATE", "onDownloadFailed mDownloadDisplayCallBack.onStopDownload error message = " + failMsg);
        }
        if (downloadCallback != null) {
            downloadCallback.onError(failMsg);
        }
    }

    @Override
    public void onCancel() {
    }

    /**
     * The shared DismissListener is attached, so dismissing this dialog reports onUpdateDismissed,
     * but only if a notice dialog has already created that listener; otherwise a null listener is
     * set.
     */
    private void showCheckingDialog() {
        dismissDialog();
        Activity context = AppContext.getInstance().currentActivity;
        if (context != null && !context.isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setOnDismissListener(dismissListener);
            DialogHelper.showProgressDialogWithCancel(
                    (ProgressDialog) dialog,
                    AppResHelper.getString(R.string.text_notice_checkupdate_loading), true);
        }
    }

    /**
     * Replaces any current dialog with a titled notice whose single button dismisses it; the
     * dismissal then reaches the display callback through DismissListener.
     */
    private void showNoticeDialog( String msg ) {
        dismissDialog();
        Activity context = AppContext.getInstance().currentActivity;
        if (context == null || context.isFinishing()) {
            return;
        }
        dialog = new NiftyDialogBuilder(context);
        // This has to run after the dialog is assigned, because setDismissListenerActive returns
        // early while dialog is null.
        setDismissListenerActive(true);
        DialogHelper.showTitledDialog((NiftyDialogBuilder) dialog, AppResHelper.getString(R.string.text_notice_system),
                msg, AppResHelper.getString(R.string.text_notice_done), new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        // The field may already be null if another dialog has replaced this one.
                        if (!(dialog == null)) {
                            dismissDialog();
                        }
                        BehaviorLog.logClick("com/netease/cc/utils/update/display/UpdateDisplayManager", "onClick", "195", v);
                    }
                }
                , true);
    }

    /**
     * Both buttons and any other dismissal end in notifyUpdateCallback: confirm reports
     * dismissed=false, while cancel or any other close reports dismissed=true through the dismiss
     * listener. The two buttons also set UpdateManager's displayed flag in opposite ways.
     */
    private void showNewVersionDialog( final UpdateModel data ) {
        dismissDialog();
        Activity context = AppContext.getInstance().currentActivity;
        if (data == null || context == null || context.isFinishing()) {
            return;
        }
        dialog = new Dialog(context, R.style.dialog_tran);
        dialog.setContentView(R.layout.dialog_has_new_version);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.txt_confirm);
        // When an APK for this version is already on disk, the button reads as install and the
        // downloaded hint is shown; otherwise the hint is hidden.
        if (isApkDownloaded(data.getVersionName())) {
            dialog.findViewById(R.id.txt_apk_download_finish).setVisibility(View.VISIBLE);
            tvConfirm.setText(AppResHelper.getString(R.string.text_update_install_now));
        } else {
            dialog.findViewById(R.id.txt_apk_download_finish).setVisibility(View.GONE);
            tvConfirm.setText(AppResHelper.getString(R.string.text_update_experience_now));
        }
        ((TextView) dialog.findViewById(R.id.txt_update_log)).setText(data.getUpdateLog());
        ((TextView) dialog.findViewById(R.id.txt_version_title)).setText(AppResHelper.getString(R.string.text_update_version_name, data.getVersionName()));
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                UpdateManager.getInstance().setDisplayed(false); //设置弹框状态
                notifyUpdateCallback(data, false);
                // This must be cleared before dismissDialog, or the dismiss listener would follow
                // this action with a second report with dismissed=true.
                notifyOnDismiss = false;
                dismissDialog();
                BehaviorLog.logClick("com/netease/cc/utils/update/display/UpdateDisplayManager", "onClick", "228", v);
            }
        });
        dialog.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Dismissing here fires the dismiss listener below, which reports the update as
                // dismissed.
                dismissDialog();
                UpdateManager.getInstance().setDisplayed(true); //设置弹框状态
                BehaviorLog.logClick("com/netease/cc/utils/update/display/UpdateDisplayManager", "onClick", "238", v);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss( DialogInterface dialog ) {
                if (notifyOnDismiss) {
                    notifyUpdateCallback(data, true);
                }
            }
        });
        // Reset here because a confirm on an earlier dialog may have left it false.
        notifyOnDismiss = true;
        dialog.show();
    }

    /**
     * 该版本的 apk 是否已下载到更新目录
     */
    private boolean isApkDownloaded( String versionName ) {
        // Checks for <versionName>.apk in the update directory, the same naming ApkDownloader
        // gives a finished file; for example, version 2.5.0 looks for 2.5.0.apk. An empty version
        // name never matches.
        if (StringUtils.isEmpty(versionName)) {
            return false;
        }

        String fileName = "%s.%s";
        fileName = String.format(fileName, versionName, "apk");
        File apkFile = new File(CcDirectories.updateDir, fileName);

        return apkFile.exists();
    }

    /**
     * The action is delivered 100 ms later on the main thread instead of inside the click or
     * dismiss handler; with no display callback nothing is scheduled.
     */
    private void notifyUpdateCallback( final UpdateModel data, final boolean dismiss ) {
        if (displayCallback != null) {
            MainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayCallback.onUpdateAction(data, dismiss);
                }
            }, 100);
        }
    }

    /**
     * Only a showing dialog is dismissed and cleared; a dialog that is not showing keeps its
     * reference until it is replaced. Dismissing it fires that dialog's dismiss listener.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * A single DismissListener instance is shared by every dialog it is attached to, so changing
     * active affects all of them.
     */
    private void setDismissListenerActive( boolean active ) {
        if (dialog == null) {
            return;
        }
        if (dismissListener == null) {
            dismissListener = new DismissListener();
        }
        dismissListener.active = active;
        dialog.setOnDismissListener(dismissListener);
    }

    /**
     * Static helper called by NotificationDisplay.onError; it shows a one-button failure dialog on
     * the given activity, or nothing if that activity is null or finishing.
     */
    public static void showUpdateFailedDialog( Activity context ) {
        if (context == null || context.isFinishing()) {
            return;
        }
        DialogHelper.showDialogByResId(
                context, R.string.update_failed_check_update_again, null)
                .setMessageTitle(AppResHelper.getString(R.string.update_failed_title))
                .setPositiveButtonWithColor(
                        AppResHelper.getString(R.string.update_failed_positive),
                        AppResHelper.getColor(R.color.color_0093fb)
                )
                .show();
    }

    /**
     * Shows a two-button confirmation about downloading over the mobile network, and passes
     * callback to DialogHelper along with the dialog.
     */
    public static void showMobileNetworkDownloadDialog( Activity context, ResultCallback callback ) {
        if (context == null || context.isFinishing()) {
            return;
        }
        DialogHelper.showDialogByResId(
                context, R.string.update_failed_check_update_again, callback)
                .setMessageTitle(AppResHelper.getString(R.string.app_update_mobile_network_download_title))
                .setMessageTitleMaxLines(3)
                .setNegativeButton(AppResHelper.getString(R.string.app_update_mobile_network_download_negative))
                .setPositiveButtonWithColor(
                        AppResHelper.getString(R.string.app_update_mobile_network_download_positive),
                        AppResHelper.getColor(R.color.color_0093fb)
                )
                .show();
    }

    /**
     * Reports onUpdateDismissed when the dialog it is attached to closes, unless active is false.
     */
    class DismissListener implements DialogInterface.OnDismissListener {
        boolean active = true;

        @Override
        public void onDismiss( DialogInterface dialog ) {
            if (displayCallback != null && active) {
                displayCallback.onUpdateDismissed();
            }
        }
    }

    /**
     * Draws download progress into a notification from a dedicated HandlerThread; a started
     * instance owns that thread until onStop or release ends it.
     */
    class NotificationDisplay implements DownloadDisplayCallback {
        Handler handler;
        HandlerThread handlerThread;
        private long mLastTime; //最后刷新界面的时间

        @Override
        public void onStart() {
            // Repeated onStart calls reuse the existing thread and handler.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("notification_thread");
                handlerThread.start();
            }
            if (handler == null) {
                handler = new Handler(handlerThread.getLooper());
            }
        }

        @Override
        public void onProgress( final float progress, final long fileTotalSize ) {
            if (System.currentTimeMillis() - mLastTime < 400) {
                //刷新时间太快，还不到400毫秒，直接舍弃这次刷新
                return;
            }
            mLastTime = System.currentTimeMillis();  //记录最后刷新的时间
            // Progress that arrives before onStart or after onStop or release is dropped here,
            // although it still advances mLastTime.
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateProgressNotification(progress);
                }
            });

        }

        @Override
        public void onError( String errorMsg ) {
            // The worker is quit first, so queued progress updates cannot redraw the notification
            // after it is cancelled below.
            release();
            try {
                UpdateDisplayManager.showUpdateFailedDialog(AppContext.getInstance().currentActivity);
                NotificationUtil.cancelNotification(1010);
            } catch (Exception e) {
                Log.error("DownloadApk", e, true);
            }
        }

        /**
         * Clears pending progress, queues a final 100% update and quits the thread from inside
         * that task; the fields are nulled at once so that later progress calls are ignored.
         * Without a running thread, the final update runs on the caller's thread.
         */
        @Override
        public void onStop() {
            // Kept in a local because the field is nulled before the posted task runs.
            final HandlerThread thread = handlerThread;
            if (handler == null || thread == null) {
                updateProgressNotification(1f);
                return;
            }
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateProgressNotification(1f);
                    thread.quit();
                }
            });
            handler = null;
            handlerThread = null;
        }

        /**
         * Drops pending work and quits the thread at once, unlike onStop, which lets a final
         * update run; a second call does nothing.
         */
        private void release() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
        }


        /**
         * Runs on the worker thread, except in the fallback path of onStop.
         */
        private void updateProgressNotification( float progress ) {
            NotificationUtil.showDownloadProgress(progress);
        }
    }
}
