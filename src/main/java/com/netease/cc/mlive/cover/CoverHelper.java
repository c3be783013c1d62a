/*
 * Periodically grabs a frame from the local stream, optionally pairs it side by side with a frame
 * from the playback side, writes the result as a JPEG and posts it to an upload endpoint.
 * Scheduling ticks, capture results and timeouts arrive as messages on one private HandlerThread,
 * so the bitmap fields and capture flags are changed serially inside mCallback. A MSG_CREATE_COVER
 * tick raises reqLiveCapture; the capture code polls isReqLiveCaptureScreen/Camera and answers
 * through onLiveCaptured, which posts the frame back to the thread. Each tick allows one upload,
 * because isCoverUploaded stays true until the next streaming tick clears it.
 */
package com.netease.cc.mlive.cover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.netease.cc.mlive.CCLiveConstants;
import com.netease.cc.mlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.mlive.render.utils.ImageHelper;
import com.netease.cc.mlive.utils.HttpUtils;
import com.netease.cc.mlive.utils.LogUtil;
import com.netease.cc.mlive.utils.UserConfig;

import java.io.File;
import java.io.FileOutputStream;

public class CoverHelper implements Handler.Callback, CoverInterface {

    private static final String TAG = "CoverHelper";
    // 上传接口
    private static final String UPLOAD_COVER_URL_DEV = "http://192.168.229.165:5566/updatecover";
    private static final String UPLOAD_COVER_URL_RELEASE = "http://cgi.cover-service.example/updatecover";


    // 开始上传封面
    private static final int MSG_UPLOAD_LIVE_COVER = 1001;
    // 观看端截图完成
    public static final int MSG_PLAYER_CAPTURE_COMPLETED_INNER = 1003;
    // 推流端截图完成
    public static final int MSG_LIVE_CAPTURE_COMPLETED = 1004;
    // 封面捕捉超时
    private static final int MSG_COVER_CAPTURE_TIMEOUT = 1002;
    // 定时定时封面信号
    public static final int MSG_CREATE_COVER = 1000;

    // 两次封面生成间隔
    private static final int UPDATE_COVER_INTERVAL = 300 * 1000;
    // 如果未在推流，则推迟下次生成封面间隔
    private static final int UPDATE_COVER_INTERVAL_WAIT = 60 * 1000;
    // 黑屏间隔
    private static final int UPDATE_COVER_BLACK_RETRY = 30 * 1000;

    /**
     * One fixed file name under the listener's root directory, so each upload overwrites the
     * previous cover file.
     */
    private static final String COVER_FILE_NAME = "live_cover";


    /**
     * Per-cycle capture flags; uploadCover resets both to false after every upload attempt that
     * gets past its config check.
     */
    private boolean isLiveCoverCaptured = false;
    private boolean isPlayerCoverCaptured = false;

    private Bitmap playerCaptureBitmap = null;
    private Bitmap liveCaptureBitmap = null;
    private Bitmap mergeBitmap = null;

    /**
     * Set by uploadCover and cleared only by a streaming MSG_CREATE_COVER tick; while true,
     * tryUploadCover and the capture timeout do nothing.
     */
    private boolean isCoverUploaded = false;

    private HandlerThread updateCoverThread = null;
    private Handler mHandler = null;

    private boolean isMergeCover = false;
    /**
     * Value 1 puts the live frame in the left half of a merged cover; any other value puts the
     * player frame there.
     */
    private short liveCoverPos = 0;

    /**
     * Raised on a streaming tick and cleared by onLiveCaptured; it is read from the capture side
     * through the isReqLiveCapture methods.
     */
    private boolean reqLiveCapture = false;
    /**
     * Defaults of 320x240 apply until startWork turns work on with new sizes.
     */
    private int coverWidth = 320;
    private int coverHeight = 240;
    private boolean isWork = false;

    private InnerCCEngineListener mInnerCCListener = null;

    /**
     * Runs on updateCoverThread's looper and returns false for every message, so Handler's own
     * handleMessage is still called afterwards.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPLOAD_LIVE_COVER:
                    // Stores the bitmap as received, without the black check or rescaling done for
                    // MSG_LIVE_CAPTURE_COMPLETED.
                    liveCaptureBitmap = (Bitmap) msg.obj;
                    isLiveCoverCaptured = true;
                    tryUploadCover(false);
                    break;
                case MSG_COVER_CAPTURE_TIMEOUT:
                    // Fires 5 seconds after the player capture was requested; if nothing went out
                    // yet, the merge is forced with whatever frames are present, and
                    // checkAndSendMergeCover falls back to the live frame alone or uploads
                    // nothing.
                    if (!isCoverUploaded) {
                        LogUtil.LOGE(TAG, "ERROR MSG_COVER_CAPTURE_TIMEOUT");
                        tryUploadCover(true);
                    }
                    break;
                case MSG_PLAYER_CAPTURE_COMPLETED_INNER:
                    playerCaptureBitmap = (Bitmap) msg.obj;
                    isPlayerCoverCaptured = true;
                    tryUploadCover(false);
                    break;
                case MSG_CREATE_COVER :
                    LogUtil.LOGI("[Cover] MSG_CREATE_COVER " + isWork);
                    if (!isWork) {
                        break;
                    }
                    // A cycle starts only while the listener reports streaming: the upload gate
                    // reopens, a live frame is requested, and in merge mode a player frame is
                    // requested too, with the timeout armed.
                    if (isWork && mInnerCCListener != null && mInnerCCListener.isStream()) {
                        isCoverUploaded = false;
                        reqLiveCapture = true;
                        if (isMergeCover) {
                            if (mInnerCCListener != null) {
                                // 请求观看端截图
                                mInnerCCListener.onEvent(2001, null);
                                mHandler.sendEmptyMessageDelayed(MSG_COVER_CAPTURE_TIMEOUT, 5000);
                            }
                        }
                        if (isWork) {
                            // Removing before re-posting leaves one pending 5-minute tick, even
                            // when extra ticks were posted by reqUpdateLiveCover.
                            mHandler.removeMessages(MSG_CREATE_COVER);
                            mHandler.sendEmptyMessageDelayed(MSG_CREATE_COVER, UPDATE_COVER_INTERVAL);
                        }
                    } else {
                        // Not streaming: check again in 60 seconds; nothing is removed here, so an
                        // already pending tick also stays queued.
                        mHandler.sendEmptyMessageDelayed(MSG_CREATE_COVER, UPDATE_COVER_INTERVAL_WAIT);
                    }
                    break;
                case MSG_LIVE_CAPTURE_COMPLETED :
                    Bitmap captureBitmap;
                    LogUtil.LOGI("[Cover] MSG_LIVE_CAPTURE_COMPLETED");
                    captureBitmap = (Bitmap) msg.obj;
                    //防止黑屏
                    if (!blackBmpCheck(captureBitmap)) {
                        liveCaptureBitmap = ImageHelper.createCaptureBitmap(captureBitmap, coverWidth, coverHeight);
                        isLiveCoverCaptured = true;
                        tryUploadCover(false);
                    } else {
                        LogUtil.LOGI("[Cover] MSG_LIVE_CAPTURE_COMPLETED Black Retry");
                        mHandler.sendEmptyMessageDelayed(MSG_CREATE_COVER, UPDATE_COVER_BLACK_RETRY);
                    }
                    // The frame is the copy made in onLiveCaptured, so the handler recycles it in
                    // both branches after use.
                    if (captureBitmap != null && !captureBitmap.isRecycled()) {
                        captureBitmap.recycle();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * A frame counts as black only when the top-left pixel and the centre pixel are both exactly
     * opaque black; for 1280x720 that samples (0,0) and (640,360). A null or recycled bitmap
     * returns false.
     */
    private boolean blackBmpCheck(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int w = width / 2;
            int h = height / 2;
            return (Color.BLACK == bmp.getPixel(0, 0) && Color.BLACK == bmp.getPixel(w, h));
        }
        return false;
    }

    /**
     * Unless forced, waits until both sides have a frame. The merged cover is always 320x240,
     * independent of coverWidth/coverHeight; on merge failure the live frame alone is uploaded.
     * uploadCover already recycles, and the null/isRecycled guards make the second recycleBitmaps
     * call a no-op.
     */
    private boolean checkAndSendMergeCover(boolean isForceSend) {
        Log.e(TAG, "checkAndSendMergeCover isPlayerCoverCaptured:" + isPlayerCoverCaptured + " isLiveCoverCaptured:" + isLiveCoverCaptured);
        if (!isForceSend && (!isPlayerCoverCaptured || !isLiveCoverCaptured)) {
            return false;
        }
        boolean succ = mergeBitmap(liveCoverPos == 1 ? liveCaptureBitmap : playerCaptureBitmap,
                liveCoverPos == 1 ? playerCaptureBitmap : liveCaptureBitmap, 320, 240);
        if (succ) {
            uploadCover(mergeBitmap);
        } else if (liveCaptureBitmap != null) {
            uploadCover(liveCaptureBitmap);
        }
        recycleBitmaps();
        return false;
    }

    private File getFile(String fileName) {
        String filePath = getFilePath(fileName);
        if (filePath.isEmpty()) {
            return null;
        } else {
            return new File(filePath);
        }

    }

    private String fileRootDir = "";
    /**
     * The root directory is fetched from the listener once and cached while non-empty; without a
     * listener the path is just "/" plus the name.
     */
    private String getFilePath(String fileName) {
        if (fileRootDir.isEmpty() && mInnerCCListener != null) {
            fileRootDir = mInnerCCListener.getFileRootDir();
        }
        return fileRootDir + "/" + fileName;
    }

    /**
     * @param bitmap
     * @param targetWidth  目标宽度
     * @param targetHeight 目标高度
     * @return 按指定的目标宽高和图片的比例，对原图裁剪缩放后的图片
     */
    private Bitmap getScaledBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (null == bitmap) {
            return null;
        }
        int picwidth = bitmap.getWidth();
        int picheight = bitmap.getHeight();
        if (picwidth == 0 || picheight == 0) {
            LogUtil.LOGE("[Error] pic param error width:" + picwidth + " height:" + picheight);
            return null;
        }
        Bitmap cutBitmap = null;
        try {
            Matrix matrix = new Matrix();
            // Example for one half of a 320x240 merge (target 160x240) from a 1280x720 frame:
            // ratio is 1.5 and picRatio 0.5625.
            float ratio = targetHeight / (float) targetWidth;
            float picRatio = picheight / (float) picwidth;

            int cutPicWidth, cutPicHeight;
            // Target taller than the source: keep full height and trim the sides; in the example
            // cutPicHeight is 720, cutPicWidth (int)(720/1.5) = 480. Otherwise full width is kept
            // and top and bottom are trimmed.
            if (ratio > picRatio) {
                cutPicHeight = picheight;
                cutPicWidth = (int) (cutPicHeight / ratio);
            } else {
                cutPicWidth = picwidth;
                cutPicHeight = (int) (cutPicWidth * ratio);
            }

            // The crop already has the target aspect, so scaling by height alone brings the width
            // there too: 240/720 gives 0.333, turning 480x720 into about 160x240.
            float scale = targetHeight / (float) cutPicHeight;
            matrix.postScale(scale, scale);
            // Centres the crop; in the example posX is (1280-480)/2 = 400 and posY is 0.
            int posX = (picwidth - cutPicWidth) / 2;
            int posY = (picheight - cutPicHeight) / 2;
            LogUtil.LOGI(TAG, "[Magic] picwidth:" + picwidth + " picheight:" + picheight +
                    " targetWidth:" + targetWidth + " targetHeight:" + targetHeight +
                    " cutPicWidth:" + cutPicWidth + " cutPicHeight:" + cutPicHeight +
                    " posX:" + posX + " posY:" + posY + " scale:" + scale);
            cutBitmap = Bitmap.createBitmap(bitmap,
                    posX,
                    posY,
                    cutPicWidth,
                    cutPicHeight,
                    matrix,
                    false);
        } catch (Exception e) {
            // Any failure here leaves cutBitmap null, which mergeBitmap treats as a failed merge.
            LogUtil.LOGE("[Error] getScaledBitmap " + e.toString());
        }
        return cutBitmap;
    }


    /**
     * Builds the cover into the mergeBitmap field, which recycleBitmaps frees later, using
     * bitmap1's pixel config. bitmap1 fills the left half and bitmap2 the right half, each cropped
     * and scaled to width/2 by height.
     */
    private boolean mergeBitmap(Bitmap bitmap1, Bitmap bitmap2, int width, int height) {
        Bitmap bitmap1_crop = null;
        Bitmap bitmap2_crop = null;

        if (null == bitmap1 || null == bitmap2 || width == 0 || height == 0) {
            return false;
        } else {
            try {
                mergeBitmap = Bitmap.createBitmap(width, height, bitmap1.getConfig());
                bitmap1_crop = getScaledBitmap(bitmap1, width / 2, height);
                bitmap2_crop = getScaledBitmap(bitmap2, width / 2, height);
                if (bitmap1_crop == null || bitmap2_crop == null) {
                    LogUtil.LOGE("bitmap1_crop:" + (bitmap1_crop != null) + "bitmap2_crop:" + (bitmap2_crop != null));
                    return false;
                }

                Canvas canvas = new Canvas(mergeBitmap);
                if (bitmap1_crop != null) {
                    canvas.drawBitmap(bitmap1_crop, 0, 0, null);
                }
                if (bitmap2_crop != null) {
                    canvas.drawBitmap(bitmap2_crop, width / 2, 0, null);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.LOGE("[error] merge bitmap exception:" + e.toString());
                return false;
            } finally {
                // The half-size crops are temporary and recycled on every exit path, including the
                // early false return.
                if (bitmap1_crop != null) {
                    bitmap1_crop.recycle();
                }
                if (bitmap2_crop != null) {
                    bitmap2_crop.recycle();
                }
            }
        }
    }

    /**
     * Frees and nulls all three held frames so the next cycle starts with none; the capture flags
     * are reset separately in uploadCover.
     */
    private void recycleBitmaps() {
        if (mergeBitmap != null && !mergeBitmap.isRecycled()) {
            mergeBitmap.recycle();
            mergeBitmap = null;
        }

        if (liveCaptureBitmap != null && !liveCaptureBitmap.isRecycled()) {
            liveCaptureBitmap.recycle();
            liveCaptureBitmap = null;
        }

        if (playerCaptureBitmap != null && !playerCaptureBitmap.isRecycled()) {
            playerCaptureBitmap.recycle();
            playerCaptureBitmap = null;
        }
    }

    /**
     * In single mode the live frame is uploaded as soon as it exists; isForceMerge only matters in
     * merge mode.
     */
    private void tryUploadCover(boolean isForceMerge) {
        if (isCoverUploaded) {
            return;
        }
        if (isMergeCover) {
            checkAndSendMergeCover(isForceMerge);
        } else {
            if (isLiveCoverCaptured && liveCaptureBitmap != null) {
                uploadCover(liveCaptureBitmap);
            }
        }
    }

    /**
     * The handler is bound to the new thread's looper with mCallback, so every message posted
     * through mHandler is processed there one at a time.
     */
    public CoverHelper(InnerCCEngineListener listener) {
        mInnerCCListener = listener;
        updateCoverThread = new HandlerThread("CoverHelperThread");
        updateCoverThread.start();
        mHandler = new Handler(updateCoverThread.getLooper(), mCallback);
    }

    private void uploadCover(Bitmap bitmap) {
        Log.i("CoverHelper", "upload Cover ");
        // Returning here leaves isCoverUploaded false and the frames held, so a later capture in
        // the same cycle can try again.
        if (mInnerCCListener == null || mInnerCCListener.getUserConfig() == null) {
            Log.e("CoverHelper", "upload Cover error config null");
            return;
        }

        File file = writeImg2File(bitmap, COVER_FILE_NAME);
        if (file != null && file.exists()) {
            String url;
            UserConfig u = mInnerCCListener.getUserConfig();
            // The user config's dev flag selects the endpoint; eid and uid from the same config go
            // with the upload.
            if (u != null && u.mDevMode) {
                url = UPLOAD_COVER_URL_DEV;
            } else {
                url = UPLOAD_COVER_URL_RELEASE;
            }
            HttpUtils.uploadImage(url, file, u.mEid, u.mUid);
        }
        // The cycle is marked done even when the file could not be written and nothing was sent.
        isLiveCoverCaptured = false;
        isPlayerCoverCaptured = false;
        isCoverUploaded = true;
        recycleBitmaps();
    }

    private File writeImg2File(Bitmap bmp, String fileName) {
        File file = getFile(fileName);
        if (file == null) {
            return null;
        }
        // The old file is deleted before writing; a JPEG at quality 100 replaces it. Write errors
        // are only printed and the File is still returned, so the caller checks exists().
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    public boolean canUploadCover() {
        return isWork;
    }

    @Override
    public void enableMergeCover(boolean enable, short site) {
        isMergeCover = enable;
        liveCoverPos = site;
    }

    @Override
    public void enableUploadCover(boolean enable, int width, int height) {
        startWork(enable, width, height);
    }

    public void startWork(boolean enable, int width, int height) {
        // Acts only on a change of state. Sizes are taken only when turning on, and turning on
        // posts no tick; ticks come from restartUpdateCoverInterval or reqUpdateLiveCover. Turning
        // off removes pending ticks, and a queued tick also stops at its isWork check.
        if (enable != isWork) {
            isWork = enable;
            if (isWork) {
                coverWidth = width;
                coverHeight = height;
            } else {
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_CREATE_COVER);
                }
            }
        }
    }

    @Override
    public void restartUpdateCoverInterval() {
        if (mHandler != null) {
            // Drops the pending tick and runs one as soon as the queue reaches it; that tick then
            // schedules the next 5-minute tick from now.
            mHandler.removeMessages(MSG_CREATE_COVER);
            mHandler.obtainMessage(MSG_CREATE_COVER).sendToTarget();
        }
    }

    @Override
    public void reqUpdateLiveCover() {
        if (mHandler != null) {
            // Adds a tick without removing the pending one; the tick's own removeMessages
            // collapses the schedule again when streaming.
            mHandler.obtainMessage(MSG_CREATE_COVER).sendToTarget();
        }
    }

    @Override
    public void onPlayerCaptureCompleted(Bitmap bitmap) {
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_PLAYER_CAPTURE_COMPLETED_INNER, bitmap).sendToTarget();
        }
    }

    /**
     * Polled by the screen and camera capture paths; it stays true until onLiveCaptured clears it,
     * so a capture is delivered at most once per request.
     */
    public boolean isReqLiveCaptureScreen() {
        return reqLiveCapture && mInnerCCListener != null
                && mInnerCCListener.getLiveMode() == CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE;
    }

    public boolean isReqLiveCaptureCamera() {
        return reqLiveCapture && mInnerCCListener != null
                && mInnerCCListener.getLiveMode() == CCLiveConstants.CAPTURE_MODE.CAMERA_LIVE;
    }

    public void onLiveCaptured(Bitmap bitmap) {
        reqLiveCapture = false;
        Bitmap b = null;
        if (bitmap != null) {
            // The copy lets the caller keep its bitmap; the handler owns and recycles the copy. A
            // null input is posted as null and counts as a non-black frame.
            b = Bitmap.createBitmap(bitmap);
        }
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_LIVE_CAPTURE_COMPLETED, b).sendToTarget();
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Message codes map to the public methods: 701 and 702 need a Boolean in obj, 703 a
        // Bitmap; 701 carries width and height in arg1 and arg2, 702 the site in arg1.
        switch (msg.what) {
            case 701:
                startWork((Boolean) msg.obj, msg.arg1, msg.arg2);
                break;
            case 702:
                enableMergeCover((Boolean) msg.obj, (short) msg.arg1);
                break;
            case 704:
                restartUpdateCoverInterval();
                break;
            case 705:
                reqUpdateLiveCover();
                break;
            case 703:
                onPlayerCaptureCompleted((Bitmap) msg.obj);
                break;
        }
        return false;
    }

    public void release() {
        if (updateCoverThread != null) {
            // quitSafely still delivers messages that are already due. The join lets them finish
            // before mHandler is nulled; after that the public methods drop new posts.
            updateCoverThread.quitSafely();
            try {
                updateCoverThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            updateCoverThread = null;
        }

        mHandler = null;
        mInnerCCListener = null;
        mCallback = null;
        if (playerCaptureBitmap != null) {
            if (!playerCaptureBitmap.isRecycled()) {
                playerCaptureBitmap.recycle();
            }
            playerCaptureBitmap = null;
        }
        // Frees the merged and live frames still held once the thread has stopped.
        recycleBitmaps();
    }
}
