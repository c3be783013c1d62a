/*
 * Builds a live-room cover on its own HandlerThread and uploads it. Outside code sends codes 701
 * to 705 through handleMessage, or calls the public methods directly; these post internal messages
 * to the worker handler. Each MSG_CREATE_COVER adds a CoverRequest to the shared
 * CoverRequestQueue. When the queue dispatches a frame, captureCallback posts it back to the
 * worker. There it is resized, checked for a black frame and passed to tryComplete. In single mode
 * the live frame is uploaded at once. In dual mode it waits for the player frame, or a 5 s
 * timeout, and uploads both side by side. The capture flags, coverSent and the three bitmap fields
 * are reset after every upload. release must come last.
 */
package com.netease.cc.newlive.cover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.render.utils.BitmapUtils;
import com.netease.cc.newlive.utils.DebugConfig;
import com.netease.cc.newlive.utils.HttpUtils;
import com.netease.cc.newlive.utils.Logger;
import com.netease.cc.newlive.utils.UserInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 封面生成的具体逻辑处理，划分到一个单独的类，负责处理此功能的所有事情，可通过 handleMessage 接收外部消息来触发
 */
public class CoverHelper implements Handler.Callback {
    /**
     * Set when a frame of that kind arrives and cleared by uploadCover, so each cycle needs fresh
     * frames.
     */
    private boolean liveCaptured = false;
    private boolean playerCaptured = false;
    private Bitmap playerBitmap = null;
    private Bitmap liveBitmap = null;
    private Bitmap mergedBitmap = null;

    /**
     * True once the current cycle has uploaded; tryComplete and the timeout ignore later frames
     * until MSG_CREATE_COVER clears it.
     */
    private boolean coverSent = false;
    private HandlerThread workerThread = null;
    private Handler handler = null;

    // 以下字段由外部通过消息传递更新，需要在多线程处理时,谨慎使用线程同步
    private boolean dualMode = false;
    private CoverRequestQueue requestQueue;
    private short mergeMode = 0; // 为 1 时直播画面在左侧

    /**
     * updateRunning overwrites these from the stream orientation: 240x320 when getOrientation() is
     * 0, otherwise 320x240.
     */
    private int coverWidth = 320; // 封面尺寸，默认横屏 320x240
    private int coverHeight = 240;
    /**
     * Gates cover creation and retries; MSG_CREATE_COVER and MSG_SCEDULE_RETRY do nothing while it
     * is false.
     */
    private boolean working = false;

    private InnerCCEngineListener listener = null;

    private CoverCallback captureCallback = new CoverCallback() {
        @Override
        public void onCoverReady(Bitmap bitmap) {
            Bitmap remain = null;
            if (bitmap != null) {
                remain = Bitmap.createBitmap(bitmap);
            }
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_LIVE_CAPTURE_COMPLETED, remain);
                msg.sendToTarget();
            }
        }
    };

    // 内部消息
    private static final int MSG_CREATE_COVER = 1000;
    private static final int MSG_LIVE_CAPTURE_COMPLETED = 1004;
    private static final int MSG_ICON_ECHO_RET = 2002;
    private static final int MSG_FETCH_ICON = 2001;
    private static final int MSG_COVER_CAPTURE_TIMEOUT = 1002;
    private static final int MSG_LIVE_COVER_UPDATE = 1001;
    private static final int MSG_PLAYER_COVER_UPDATE = 1003;
    private static final int MSG_SCEDULE_RETRY = 1005;
    // 定义消息接口
    private static final int MSG_SET_WORKSTATE = 701;
    private static final int MSG_SET_DUALMODE = 702;
    private static final int MSG_SUBMIT_PEER_BMP = 703;
    private static final int MSG_REQUEST_CAPTURE = 704;
    private static final int MSG_TRIGGER_CAPTURE = 705; // 强制触发封面

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs on the worker thread, so the bitmap and flag fields are read and written from
            // there. Returning false lets Handler also run its own handleMessage.
            switch (message.what) {
                case MSG_CREATE_COVER:
                    // 生成封面
                    handler.removeMessages(MSG_CREATE_COVER);
                    handler.removeMessages(MSG_SCEDULE_RETRY);
                    Logger.debug("[Cover] MSG_CREATE_COVER " + working);
                    if (!working) {
                        break;
                    }
                    // Opens a new cycle; bitmaps left from an earlier cycle stay in their fields
                    // until the next upload or release.
                    coverSent = false;
                    enqueueCapture();
                    // The timeout is what stops dual mode from waiting forever. If the player
                    // frame never arrives, tryComplete(true) runs the merge with a null side, the
                    // merge fails, and only the live frame is uploaded.
                    if (dualMode && listener != null) {
                        // 双流模式，通知监听者
                        listener.onLiveMessage(MSG_FETCH_ICON, null);
                        // 延时5秒不到封面认为截屏失败，不需要等待接口回来了
                        handler.sendEmptyMessageDelayed(MSG_COVER_CAPTURE_TIMEOUT, 5000);
                    }
                    // 判断是直播回放的情况，不需要每5分钟保存直播间封面
                    if (working && liveItem.state == LiveItem.LiveState.STREAMING) {
                        // 每5分钟截图生成封面
                        handler.sendEmptyMessageDelayed(MSG_CREATE_COVER, 1000 * 60 * 5);
                    }
                    break;
                case MSG_LIVE_COVER_UPDATE:
                    // 直播画面截屏完成
                    liveBitmap = (Bitmap) message.obj;
                    liveCaptured = true;
                    tryComplete(false);
                    break;
                case MSG_LIVE_CAPTURE_COMPLETED:
                    Logger.debug("[Cover] MSG_LIVE_CAPTURE_COMPLETED");
                    Bitmap bitmap = (Bitmap) message.obj;
                    // A null frame retries after 5 s without resetting coverSent or the 5-minute
                    // cycle.
                    if (bitmap == null) {
                        scheduleRetry();
                    } else {
                        // 放到这里的都是未被封面处理过的数据
                        if(!isBlackFrame(bitmap)){
                            liveBitmap = BitmapUtils.resize(bitmap, coverWidth, coverHeight);
                            liveCaptured = true;
                            tryComplete(false);
                        } else {
                            Logger.debug("[Cover] MSG_LIVE_CAPTURE_COMPLETED Black Retry");
                            handler.sendEmptyMessageDelayed(MSG_CREATE_COVER, 30 * 1000);
                        }
                        // The received frame is recycled in every non-null branch, so liveBitmap
                        // may hold only what resize returned.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    break;
                case MSG_COVER_CAPTURE_TIMEOUT:
                    // 双截屏超时
                    if (!coverSent) {
                        Logger.error(TAG, "ERROR " + "MSG_COVER_CAPTURE_TIMEOUT");
                        tryComplete(true);
                    }
                    break;
                // Re-enqueues only the capture, without sending MSG_FETCH_ICON or starting a
                // timeout.
                case MSG_SCEDULE_RETRY:
                    if (working) {
                        handler.removeMessages(MSG_SCEDULE_RETRY);
                        enqueueCapture();
                    }
                    break;
                case MSG_PLAYER_COVER_UPDATE:
                    // 播放器画面截屏完成
                    playerBitmap = (Bitmap) message.obj;
                    playerCaptured = true;
                    tryComplete(false);
                    break;
            }
            return false;
        }
    };

    private LiveItem liveItem;

    private String cachePath = "";

    public CoverHelper(InnerCCEngineListener listener, LiveItem liveItem, CoverRequestQueue requestQueue) {
        this.liveItem = liveItem;
        this.listener = listener;
        this.requestQueue = requestQueue;

        workerThread = new HandlerThread("CoverHelperThread");
        workerThread.start();
        handler = new Handler(workerThread.getLooper(), messageCallback);
    }

    private static final String TAG = "CoverHelper";

    public void setRunning(boolean running) {
        // 更新工作状态
        updateRunning(running);
    }

    private void updateRunning(boolean val) {
        // 开启/关闭封面获取
        if (listener != null && liveItem.streamConfig != null) {
            coverWidth = liveItem.streamConfig.getOrientation() == 0 ? 240 : 320;
            coverHeight = liveItem.streamConfig.getOrientation() == 0 ? 320 : 240;
        }
        Logger.info(TAG, "cover start work " + val);
        if (val != working) {
            working = val;
            if (!val) {
                handler.removeMessages(MSG_CREATE_COVER);
            } else {
                handler.obtainMessage(MSG_CREATE_COVER).sendToTarget();
            }
        }
    }

    /**
     * 设置双流模式与合并方式
     */
    public void configure(boolean dualMode, short mergeMode) {
        // Written directly on the caller's thread rather than through the handler; the worker
        // reads them in tryComplete and mergeAndSend.
        this.dualMode = dualMode;
        this.mergeMode = mergeMode;
    }

    /**
     * 处理外部截屏
     */
    public void requestCapture() {
        // 请求一个封面生成
        triggerCapture();
    }

    public void triggerCapture() {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_CREATE_COVER);
            msg.sendToTarget();
        }
    }

    public void submitPlayerBitmap(Bitmap bitmap) {
        // 提交播放器画面截图
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PLAYER_COVER_UPDATE, bitmap);
            msg.sendToTarget();
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_SET_WORKSTATE:
                setRunning(((Boolean) msg.obj).booleanValue());
                break;
            case MSG_SET_DUALMODE:
                configure(((Boolean) msg.obj).booleanValue(), (short) msg.arg1);
                break;
            case MSG_SUBMIT_PEER_BMP:
                submitPlayerBitmap((Bitmap) msg.obj);
                break;
            case MSG_REQUEST_CAPTURE:
                requestCapture();
                break;
            case MSG_TRIGGER_CAPTURE:
                triggerCapture();
                break;
        }
        return false;
    }

    /**
     * Used only when the captured frame was null; does nothing after a stop or after release.
     */
    private void scheduleRetry() {
        if (working && handler != null) {
            // 如果没有成功获取到截图，就尝试重新截屏
            Message m = handler.obtainMessage(MSG_SCEDULE_RETRY);
            handler.sendMessageDelayed(m, 5000);
        }
    }

    private void enqueueCapture() {
        CoverRequest request = new CoverRequest.Builder()
                .setCallback(captureCallback).build();
        requestQueue.add(request);
    }

    /**
     * Samples only the top-left pixel and the centre, both compared with opaque black. For
     * example, a 320x240 frame is tested at (0,0) and (160,120). A null or recycled frame counts
     * as not black.
     */
    private boolean isBlackFrame(Bitmap bitmap){
        boolean isBlack = false;
        if(bitmap == null || bitmap.isRecycled()){
            return false;
        }
        int x = bitmap.getWidth() / 2;
        int y = bitmap.getHeight() / 2;
        final int blackColor = 0xFF000000;
        if(blackColor == bitmap.getPixel(0, 0) && blackColor == bitmap.getPixel(x, y)){
            isBlack = true;
        }
        return isBlack;
    }

    private void tryComplete(boolean forced) {
        // 如果已经发送过不在处理后续的截图
        if (coverSent) return;
        // Dual mode always goes through mergeAndSend, which decides whether both frames, or a
        // forced timeout, allow sending.
        if (dualMode) {
            mergeAndSend(forced);
        } else if (liveCaptured && liveBitmap != null) {
            uploadCover(liveBitmap);
        }
    }

    /**
     * Writes the bitmap as live_cover in the files directory and uploads it with the user's uid
     * and token to the endpoint chosen by DebugConfig.isDebug.
     */
    private void uploadCover(Bitmap bitmap) {
        Log.i(TAG, "upload Cover ");
        File imgFile = saveJpeg(bitmap, "live_cover");
        if (imgFile != null && imgFile.exists()) {
            UserInfo userInfo = liveItem.userInfo;
            String url = "";
            if(DebugConfig.isDebug){
                url = "https://dev.api.example/updatecover";
            }else{
                url = "https://api.example/updatecover";
            }
            HttpUtils.uploadImage(url, imgFile, userInfo.uid, userInfo.token);
        }
        // The cycle is marked done even when the JPEG could not be saved, so the next attempt
        // waits for the next MSG_CREATE_COVER.
        liveCaptured = false;
        playerCaptured = false;
        coverSent = true;
        recycleBitmaps();
    }

    private boolean mergeAndSend(boolean forced) {
        boolean ret = false;
        Log.e(TAG, "checkAndSendMergeCover isPlayerCoverCaptured:" + playerCaptured + " isLiveCoverCaptured:" + liveCaptured);
        // 如果不强制发送,双截屏并没有完成,那么就等待合并完成
        if (forced || playerCaptured && liveCaptured) {
            // A merge mode of 1 puts the live frame on the left and the player frame on the right;
            // any other value swaps them.
            Bitmap bitmap1 = mergeMode == 1 ? liveBitmap : playerBitmap;
            Bitmap bitmap2 = mergeMode == 1 ? playerBitmap : liveBitmap;
            ret = mergeSideBySide(bitmap1, bitmap2, coverWidth, coverHeight);
            if (ret) {
                uploadCover(mergedBitmap);
            } else {
                uploadCover(liveBitmap);
            }
            // The merge outcome reaches the listener as success or failed; the method itself
            // returns false in every case.
            listener.onLiveMessage(MSG_ICON_ECHO_RET, (ret ? "success" : "failed"));
            // uploadCover has already recycled and cleared the fields, so this call finds them
            // null or recycled and does nothing further.
            recycleBitmaps();
        }
        return false;
    }
    
    /**
     * Returns false for a null input or a zero size. Otherwise each input is fitted to half the
     * output width and drawn at x=0 and x=outputWidth/2. For example, a 320x240 cover gets two
     * 160x240 halves, the second drawn at x=160. The result stays in mergedBitmap for uploadCover
     * and is recycled by recycleBitmaps.
     */
    private boolean mergeSideBySide(Bitmap bitmap1, Bitmap bitmap2, int outputWidth, int outputHeight) {
        boolean isOk = false;
        if(bitmap1 == null || bitmap2 == null || outputWidth == 0|| outputHeight == 0){
            return isOk;
        }
        Bitmap bitmap1_crop = null;
        Bitmap bitmap2_crop = null;
        try{
            mergedBitmap = Bitmap.createBitmap(outputWidth, outputHeight, bitmap1.getConfig());

            bitmap1_crop = scaleAndCrop(bitmap1, outputWidth / 2, outputHeight);
            bitmap2_crop = scaleAndCrop(bitmap2, outputWidth / 2, outputHeight);
            if(bitmap1_crop != null && bitmap2_crop != null){
                Canvas canvas = new Canvas(mergedBitmap);
                // 绘制左半部分
                if (bitmap1_crop != null) {
                    canvas.drawBitmap(bitmap1_crop, 0f, 0f, null);
                }
                // 绘制右半部分
                if (bitmap2_crop != null) {
                    canvas.drawBitmap(bitmap2_crop, outputWidth / 2, 0f, null);
                }
                isOk = true;
            } else {
                Logger.error("bitmap1_crop:" + (bitmap1_crop != null) + "bitmap2_crop:" + (bitmap2_crop != null));
            }
        } catch (Exception e){
            e.printStackTrace();
            Logger.error("[error] merge bitmap exception:" + e.toString());
        } finally {
            // The cropped halves are temporary and are recycled in every outcome; only
            // mergedBitmap outlives this call.
            if(bitmap1_crop != null){
                bitmap1_crop.recycle();
            }
            if(bitmap2_crop != null){
                bitmap2_crop.recycle();
            }
        }
        return isOk;
    }

    /**
     * Nulls each field after recycling it, so repeated calls, as in mergeAndSend and release, are
     * harmless.
     */
    private void recycleBitmaps(){
        if(mergedBitmap != null && !mergedBitmap.isRecycled()){
            mergedBitmap.recycle();
            mergedBitmap = null;
        }
        if(liveBitmap != null && !liveBitmap.isRecycled() ){
            liveBitmap.recycle();
            liveBitmap = null;
        }
        if(playerBitmap != null && !playerBitmap.isRecycled()){
            playerBitmap.recycle();
            playerBitmap = null;
        }
    }

    /**
     * 对input进行裁剪和缩放
     */
    private Bitmap scaleAndCrop(Bitmap input, int targetWidth, int targetHeight) {
        // Cuts a centred region with the target's aspect ratio and scales it by the larger of the
        // two factors, so the result covers the target. Example: a 320x240 input with a 160x240
        // target has target h/w 1.5 > 0.75. That gives a 160x240 cut at posX=80, posY=0, at scale
        // 1. A zero-sized or null input returns null.
        Bitmap result = null;
        if(input == null){
            return result;
        }
        int picwidth = input.getWidth();
        int picheight = input.getHeight();

        if(picwidth != 0 && picheight != 0){
            try {
                //对原图进行裁剪
                int cutPicWidth, cutPicHeight, posX, posY;
                Matrix matrix = new Matrix();
                // 裁剪
                if (targetHeight / (float) targetWidth > picheight / (float) picwidth) {
                    cutPicWidth = (int) (picheight / (targetHeight / (float) targetWidth));
                    cutPicHeight = picheight;
                } else {
                    cutPicHeight = (int) (picwidth * (targetHeight / (float) targetWidth));
                    cutPicWidth = picwidth;
                }
                // 缩放
                float widthScale = targetWidth / (float) cutPicWidth;
                float heightScale = targetHeight / (float) cutPicHeight;
                float scale = heightScale > widthScale ? heightScale : widthScale;
                matrix.postScale(scale, scale);

                posX = (picwidth - cutPicWidth) / 2;
                posY = (picheight - cutPicHeight) / 2;
                Logger.debug(TAG, "[Magic] " + "picwidth:" + picwidth + " picheight:" + picheight
                        + " targetWidth:" + targetWidth + " targetHeight:" + targetHeight
                        + " cutPicWidth:" + cutPicWidth + " cutPicHeight:" + cutPicHeight + " posX:" + posX + " posY:" + posY
                        + " scale:" + scale);
                result = Bitmap.createBitmap(input, posX, posY, cutPicWidth, cutPicHeight, matrix, false);
            } catch (Exception e) {
                Logger.error("[Error] getScaledBitmap " + e.toString());
            }
        } else {
            Logger.error("[Error] pic param error width:" + picwidth + " height:" + picheight);
        }
        return result;
    }

    /**
     * The old file is deleted first. When writing throws, the partial file is deleted and null is
     * returned.
     */
    private File saveJpeg(Bitmap bitmap, String fileName) {
        File file = getCoverFile(fileName);
        if (file == null) return null;
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            file.delete();
            return null;
        }
        return file;
    }

    private File getCoverFile(String fileName) {
        String path = buildPath(fileName);
        if (path.isEmpty()) {
            return null;
        }
        return new File(path);
    }

    private String buildPath(String fileName) {
        // The directory is fetched once from the listener and cached, so later calls reuse it even
        // after release clears the listener.
        if(cachePath.isEmpty()){
            if(listener != null){
                cachePath = listener.getFilesDirPath();
            }
        }
        return cachePath + "/" + fileName;
    }

    /**
     * quitSafely lets messages already due run before the looper stops, and join waits for the
     * thread to end; an interrupt is re-flagged on the caller. Afterwards handler is null, so
     * triggerCapture and submitPlayerBitmap do nothing. The remaining bitmaps are recycled last.
     */
    public void release() {
        if(workerThread != null){
            workerThread.quitSafely();
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            workerThread = null;
        }
        handler = null;
        listener = null;
        messageCallback = null;
        if(playerBitmap != null){
            if(!playerBitmap.isRecycled()){
                playerBitmap.recycle();
            }
            playerBitmap = null;
        }
        recycleBitmaps();
    }

    public interface CoverCallback {
        void onCoverReady(Bitmap bitmap);
    }
}
