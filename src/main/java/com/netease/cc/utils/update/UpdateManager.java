/*
 * Runs the app update flow through one shared UpdateManager. checkUpdate decides whether a launch
 * or manual check may start. startUpdate then resets the instance and wires an
 * UpdateDisplayManager that serves as both updateCallback and downloadDisplay. The version reply
 * either shows the update or, in silent mode, goes straight to download. User choices return
 * through DownloadDisplayCallBack, whose storage check leads to checkToDownloadApk installing an
 * existing APK, failing, downloading on Wi-Fi, or asking before using mobile data. Moving
 * curStatus to STATUS_DISMISSED drops the display listeners.
 */
package com.netease.cc.utils.update;

import android.os.Environment;
import android.widget.Toast;

import com.netease.cc.common.callback.ResultCallback;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.request.HttpCall;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.date.DateUtil;
import com.netease.cc.utils.update.display.DisplayCallback;
import com.netease.cc.utils.update.display.UpdateDisplayManager;
import com.netease.cc.utils.update.download.ApkDownloader;
import com.netease.cc.utils.update.download.DownloadListener;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.CcDirectories;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用更新管理工具,单例
 *
 */

public class UpdateManager {

    /**
     * Created lazily by getInstance or startUpdate. startUpdate reuses an existing instance after
     * resetting it.
     */
    private static UpdateManager instance;

    /**
     * The version request in flight, cancelled by resetUpdateManager and onUpdateDismissed.
     */
    private HttpCall                checkCall;
    // 文件安装和下载器
    private ApkDownloader apkDownloader;

    public int updateType; // 更新类型

    /**
     * When true, the update runs without dialogs. onUpdateAction can overwrite it with the mode it
     * is given.
     */
    private boolean        silentUpdate;

    /**
     * One of the STATUS_ constants; its default of 0 is STATUS_IDLE.
     */
    private int curStatus;
    public boolean isDisplayed = false;

    private DownloadDisplayCallBack downloadDisplayCallBack;
    public UpdateDisplayManager     updateChecker;
    /**
     * After initUpdateManager, both this and downloadDisplay point at updateChecker.
     * setCurStatus(STATUS_DISMISSED) and resetUpdateManager set them to null.
     */
    private UpdateCallback          updateCallback;
    private DownloadListener        downloadDisplay;

    public interface SilentModeListener {
        public void onSilentModeChanged(boolean silent);
    }

    /**
     * Created on the first addListener call. A listener added twice is notified twice by
     * setDisplayed.
     */
    private List<SilentModeListener> listeners;

    public void addListener(SilentModeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(SilentModeListener listener) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        listeners.remove(listener);
    }

    public void setDisplayed(boolean displayed) {
        this.isDisplayed = displayed;
        if (listeners == null) {
            return;
        }
        // Each listener gets the new displayed value, in the order the listeners were added.
        for (SilentModeListener listener : listeners) {
            listener.onSilentModeChanged(displayed);
        }
    }

    /**
     * 获取单例
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * 检查应用更新
     */
    public static void checkUpdate(int updateType) {
        //主动检查更新
        if (updateType == UPDATE_TYPE_REQUEST) {
            // A manual check may take over a silent run, or start when the status is idle or
            // dismissed. Otherwise it only shows a toast.
            if (instance != null && instance.silentUpdate) {
                startUpdate(UPDATE_TYPE_REQUEST, false);
            } else if (isIdle()) {
                startUpdate(UPDATE_TYPE_REQUEST, false);
            } else {
                UITools.showToastByResId(AppContext.getInstance(), R.string.text_update_is_updating,
                        Toast.LENGTH_SHORT);
            }
        } else if (updateType == UPDATE_TYPE_LAUNCH) {
            //做后台静默更新
            if (AppSettings.isUpdateSilentNotFinished(AppContext.getInstance())
                    && NetworkUtil.isWifi(AppContext.getInstance())) {
                // An unfinished silent download is resumed on launch only over Wi-Fi, and this
                // path skips the once-a-day limit below.
                startUpdate(UPDATE_TYPE_LAUNCH, true); //静默更新
                return;
            }


            // Otherwise a launch check runs at most once per GMT+8 calendar day, as decided by
            // canCheckUpdate.
            if (canCheckUpdate()) {
                Log.info("TAG_DEBUG_APP_UPDATE", "启动App检查更新 每天第一次启动才触发", false);
                startUpdate(UPDATE_TYPE_LAUNCH, false);
            } else {
                Log.info("TAG_DEBUG_APP_UPDATE", "启动App检查更新 当天检查过了", false);
            }
        }
    }

    /**
     * 启动更新过程
     */
    private static void startUpdate(int update_type, boolean silentModel) {
        if (instance == null) {
            instance = new UpdateManager();
        } else {
            // Resetting cancels the previous download and request, and the old downloader is
            // replaced by a new one in initUpdateManager.
            instance.resetUpdateManager();
        }
        // Must run before sendCheckUpdateRequest, whose handlers use updateCallback and
        // downloadDisplayCallBack.
        instance.initUpdateManager();
        instance.updateType = update_type;
        instance.silentUpdate = silentModel;

        if (update_type == UPDATE_TYPE_REQUEST) {
            // A manual check clears the silent-not-finished flag, so a later launch won't resume
            // the earlier silent download.
            instance.updateCallback.onUpdateCancel();
            AppSettings.setUpdateSilentNotFinished(AppContext.getInstance(), false);
        }
        instance.sendCheckUpdateRequest(); //检查更新
    }

    /**
     * 根据定义初始化回调接口
     */
    private void initUpdateManager() {
        Log.info("TAG_DEBUG_APP_UPDATE", "initUpdateManager", false);
        this.updateChecker = new UpdateDisplayManager();
        this.downloadDisplayCallBack = new DownloadDisplayCallBack();

        // Through this callback the display manager reports the user's choices back to
        // DownloadDisplayCallBack.
        this.updateChecker.setDisplayCallback(this.downloadDisplayCallBack);

        this.updateCallback = this.updateChecker;
        this.downloadDisplay = this.updateChecker;
        this.apkDownloader = new ApkDownloader();
    }


    /**
     * 重置更新管理器
     */
    private void resetUpdateManager() {
        if (this.apkDownloader != null) {
            this.apkDownloader.cancel();
            this.apkDownloader = null;
        }

        if (checkCall != null) {
            checkCall.cancel();
        }

        this.updateCallback = null;
        this.downloadDisplay = null;

        // curStatus is left unchanged here; the next sendCheckUpdateRequest sets it.
        this.silentUpdate = false;
        Log.info("TAG_DEBUG_APP_UPDATE", "resetUpdateManager", false);
    }

    private static boolean isIdle() {
        if (instance == null) {
            return true;
        }
        return instance.curStatus == STATUS_IDLE || instance.curStatus == STATUS_DISMISSED;
    }

    private static boolean canCheckUpdate() {
        long lastCheckUpdateStamp = AppSettings.getLastCheckUpdate(AppContext.getInstance());
        long nowStamp = System.currentTimeMillis();
        Log.info("TAG_DEBUG_APP_UPDATE",
                String.format("canCheckUpdate lastCheckUpdateStamp = %s nowStamp = %s", lastCheckUpdateStamp,
                        nowStamp));
        // A stored time at or after now, such as after the clock was set back, allows a check. For
        // example, a check at 23:50 and now at 00:10 GMT+8 the next day fall on different days, so
        // a check runs although only 20 minutes passed.
        if (lastCheckUpdateStamp >= nowStamp) {
            return true;
        }
        Date lastCheckUpdateDate = new Date(lastCheckUpdateStamp);
        Date nowDate = new Date(nowStamp);
        return !DateUtil.isSameDay(lastCheckUpdateDate, nowDate);
    }

    /**
     * 发送检查更新请求
     */
    private void sendCheckUpdateRequest() {
        Log.info("TAG_DEBUG_APP_UPDATE", "sendCheckUpdateRequest", false);
        setCurStatus(STATUS_CHECK_UPDATE);
        checkCall = HttpRequestUtil.requestVersionInfo(new BaseHttpCallback() {

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((JSONObject) response, id);
            }

            @Override
            public void onError(Exception e, int id) {
                Log.e("TAG_DEBUG_APP_UPDATE", "getCheckAppUpdate : err = " + e.toString(), true);
                // Only a manual check reports failure; a launch check fails silently. The last
                // check time is not stored here, so a later launch on the same day can try again.
                if (updateType == UPDATE_TYPE_REQUEST) {
                    updateCallback.onUpdateFailed();
                }
                setCurStatus(STATUS_DISMISSED);
            }

            public void handleResponse(final JSONObject response, final int resultCode) {
                int code = response.optInt("code");
                // Recorded for every reply, whatever its code, so the reply counts as the day's
                // check.
                AppSettings.setLastCheckUpdate(AppContext.getInstance(), System.currentTimeMillis());
                Log.info("TAG_DEBUG_APP_UPDATE", "response.toString() = " + response.toString());

                // Code 1 means an update exists. The status stays STATUS_HAS_UPDATE until the user
                // acts through DownloadDisplayCallBack, while a silent run calls onUpdateAction
                // itself with silent set to true.
                if (code == 1) {
                    setCurStatus(STATUS_HAS_UPDATE);
                    UpdateModel model = UpdateModel.createUpdateModelFromJson(response);
                    if (silentUpdate) {
                        if (downloadDisplayCallBack != null) {
                            downloadDisplayCallBack.onUpdateAction(model, true);
                        }
                    } else {
                        if (updateCallback != null) {
                            updateCallback.onUpdateFound(model);
                        }

                    }
                } else {
                    // A missing update is announced only for manual checks.
                    if (updateCallback != null) {
                        if (updateType == UPDATE_TYPE_REQUEST) {
                            updateCallback.onUpdateNotFound();
                        }
                    }

                    setCurStatus(STATUS_DISMISSED);


                }
            }

        });

    }

    private static final int UPDATE_TYPE_LAUNCH   = 1;
    private static final int UPDATE_TYPE_REQUEST  = 2;

    private static final int STATUS_IDLE          = 0;
    private static final int STATUS_CHECK_UPDATE  = 1;
    private static final int STATUS_HAS_UPDATE    = 2;
    private static final int STATUS_DOWNLOAD      = 3;
    private static final int STATUS_DISMISSED     = 4;

    /**
     * 是否存在Sd卡并且有存储文件信息的地方
     */
    private boolean isSdCardReady() {
        // Ready means external storage is mounted and the update directory exists or could be
        // created.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(CcDirectories.updateDir);
            if (f.exists() || f.mkdirs()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 决策走哪条更新路线，静默更新，回调，更新失败，已存在可安装apk，或者走重头重新下载的路线
     */
    private void checkToDownloadApk(final UpdateModel model) throws Exception {
        File apkFile = new File(CcDirectories.updateDir, model.getVersionName() + ".apk");
        // The file name comes from the server's version name, so a name such as ../x that resolves
        // outside the update directory is rejected. The IOException reaches onUpdateAction's catch
        // block, which reports a failure.
        if (!isInsideDir(new File(CcDirectories.updateDir), apkFile)) {
            throw new IOException("invalid version name: " + model.getVersionName());
        }
        // An APK already downloaded for this version is reused. It is installed unless the run is
        // silent, and the flow then ends as complete.
        if (apkFile.exists()) {
            Log.info("TAG_DEBUG_APP_UPDATE", "checkToDownloadApk apkFile is exit mIsSilentUpdate = " + silentUpdate, false);
            if (!silentUpdate) {
                ApkInstaller.installApk(apkFile);
            }
            downloadDisplay.onComplete();
            setCurStatus(STATUS_DISMISSED);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            Log.info("TAG_DEBUG_APP_UPDATE", "checkToDownloadApk net is disconnect" + silentUpdate, false);
            setCurStatus(STATUS_DISMISSED);
            if (!silentUpdate) {
                UpdateDisplayManager.showUpdateFailedDialog(AppContext.getInstance().currentActivity);
            }
            return;
        }

        int netType = NetworkUtil.getNetworkType(AppContext.getInstance());
        if (netType == 1) { //wifi网络
            Log.info("TAG_DEBUG_APP_UPDATE", "checkToDownloadApk net is wifi", false);
            // Marks a silent download as pending so the next launch on Wi-Fi resumes it.
            // startUpdate for a manual check and onUpdateCancelled clear the mark.
            AppSettings.setUpdateSilentNotFinished(AppContext.getInstance(), true); //标记静默更新未完成
            startDownloadApk(model);
        } else { //非wifi网络
            // On mobile data the user is asked first; a silent run starts nothing here.
            if (!silentUpdate) {
                UpdateDisplayManager.showMobileNetworkDownloadDialog(AppContext.getInstance().currentActivity,
                        new ResultCallback() {

                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    try {
                                        startDownloadApk(model);
                                    } catch (Exception e) {
                                        if (downloadDisplay != null) {
                                            downloadDisplay.onFailed(
                                                    AppResHelper.getString(R.string.text_notice_updatefail));
                                        }
                                        setCurStatus(STATUS_DISMISSED);
                                        Log.warn("UpdateManager", "startDownloadApk error", e, true);
                                    }
                                } else {
                                    // Declining ends the flow as dismissed.
                                    setCurStatus(STATUS_DISMISSED);
                                }
                            }
                        });
            }

        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/update2 from matching the directory
        // /data/update by plain prefix.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    private void startDownloadApk(UpdateModel model) throws Exception {
        Log.info("TAG_DEBUG_APP_UPDATE", "startDownloadApk mIsSilentUpdate = " + silentUpdate, false);
        // Deletes other versions' files before downloading this one.
        cleanOldApks(model.getVersionName());
        // Silent downloads call onCancel on the display and pass true to the downloader. Visible
        // downloads call onStart and show a toast first.
        if (silentUpdate) {
            downloadDisplay.onCancel();
            apkDownloader
                    .startDownload(model.getDownloadUrl(), CcDirectories.updateDir, model.getVersionName(), true,
                            downloadDisplay);
        } else {
            downloadDisplay.onStart();

            UITools.showToast(AppContext.getInstance(),
                    AppResHelper.getString(R.string.app_update_start_download_background), Toast.LENGTH_SHORT);
            apkDownloader
                    .startDownload(model.getDownloadUrl(), CcDirectories.updateDir, model.getVersionName(), false,
                            downloadDisplay);
        }
    }

    private void cleanOldApks(String version) {
        if (StringUtils.isEmpty(version)) {
            return;
        }

        File updateDir = new File(CcDirectories.updateDir);
        if (!updateDir.exists() || !updateDir.isDirectory()) {
            return;
        }
        File[] files = updateDir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; ++i) {
            // Matching is by substring, so for version 1.2 a file named 1.2.3.apk is kept as well.
            if (!files[i].getName().contains(version)) {
                files[i].delete();
            }
        }
    }

    private void setCurStatus(int status) {
        Log.info("TAG_DEBUG_APP_UPDATE",
                String.format("setCurStatus old status = %s  new status = %s ", curStatus, status), false);
        curStatus = status;
        // Entering STATUS_DISMISSED drops updateCallback and downloadDisplay, and the null checks
        // elsewhere then skip their UI calls.
        if (curStatus == STATUS_DISMISSED) {
            removeDisplayListener();
        }
    }

    private void removeDisplayListener() {
        updateCallback = null;
        downloadDisplay = null;
        Log.info("TAG_DEBUG_APP_UPDATE", "removeDisplayListener", false);
    }

    /**
     * Receives user actions from UpdateDisplayManager, and the silent path from handleResponse,
     * acting on the current run's state.
     */
    private class DownloadDisplayCallBack implements DisplayCallback {

        @Override
        public void onUpdateAction(UpdateModel model, boolean silent) {
            Log.info("TAG_DEBUG_APP_UPDATE", "onStartDownload", false);
            // The status becomes STATUS_DOWNLOAD first, so isIdle is false and a manual
            // checkUpdate only shows a toast unless this run is silent.
            setCurStatus(STATUS_DOWNLOAD);
            silentUpdate = silent; //更新静默参数

            try {
                if (!isSdCardReady()) {
                    Log.info("TAG_DEBUG_APP_UPDATE",
                            "onStartDownload sd is not ok.. mIsSilentUpdate = " + silentUpdate, false);
                    if (!silentUpdate) {
                        downloadDisplay.onFailed(AppResHelper.getString(R.string.text_notice_nosd));
                    }
                    setCurStatus(STATUS_DISMISSED);
                } else {
                    checkToDownloadApk(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (downloadDisplay != null && !silentUpdate) {
                    downloadDisplay.onFailed(AppResHelper.getString(R.string.text_notice_updatefail));
                }
                setCurStatus(STATUS_DISMISSED);
                Log.warn("TAG_DEBUG_APP_UPDATE", "DownloadDisplayCallBack.onStartDownload", e, true);
            }
        }

        /**
         * 取消检查更新请求和下载
         */
        @Override
        public void onUpdateDismissed() {
            // Cancels both the pending request and any download before marking the run dismissed.
            if (checkCall != null) {
                checkCall.cancel();
            }
            if (instance != null && instance.apkDownloader != null) {
                instance.apkDownloader.cancel();
            }
            setCurStatus(STATUS_DISMISSED);
        }

        @Override
        public void onUpdateCancelled() {
            setCurStatus(STATUS_DISMISSED);
            // Clearing the flag stops the next launch from resuming a silent download.
            AppSettings.setUpdateSilentNotFinished(AppContext.getInstance(), false);
        }

    }


}
