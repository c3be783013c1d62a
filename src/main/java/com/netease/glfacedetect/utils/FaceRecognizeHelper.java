/*
 * Runs a per-frame face check over camera frames and turns the results into a JSON report plus a
 * zip of JPEG snapshots. onFrame stores the newest camera buffer, and processFrame runs
 * AIFaceSuite on it and passes the status to recordFace. In landmark mode (1), recordFace collects
 * landmark records and one base image. In action mode (3), it keeps the highest-scoring frames
 * inside each time window opened by startWindow and closed by endWindow, with one priority queue
 * per window. Image writes and deletions run on workHandler and are counted in pendingSaves; after
 * markFinished, once that count reaches zero, flushFrames trims the queues, writes the JSON and
 * zip, and calls the listener on callbackHandler.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.netease.aoe.AIFaceSuite;
import com.netease.aoe.FaceQualityParams;
import com.netease.aoe.FaceStatus;
import com.netease.cloud.nos.android.f.d;
import com.netease.glfacedetect.model.DetectionReport;
import com.netease.glfacedetect.model.DetectionReport.FaceStatusInfo;
import com.netease.glfacedetect.model.DetectionReport.FrameFaceInfo;
import com.netease.glfacedetect.model.FaceActionParam;
import com.netease.glfacedetect.model.FaceItem;
import com.netease.glfacedetect.video.cameraview.Camera2;
import com.netease.glfacedetect.video.cameraview.FrameCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FaceRecognizeHelper implements FrameCallback {
    /**
     * originDir holds the JPEGs and the JSON that get zipped; zipPath sits one level up, so
     * zipping originDir never includes the zip itself.
     */
    private static final String faceInfosDir = FileUtils.getCacheDirPath() + "/face_infos/";
    private final String originDir = faceInfosDir + "origin/";
    private AIFaceSuite faceSuite;
    private Handler callbackHandler;
    private Handler workHandler;
    private final String jsonPath = originDir + "face_infos.json";
    private final String zipPath = faceInfosDir + "face_infos.zip";
    /**
     * Before any onFrame call this Frame has null data and timestamp 0, so processFrame still runs
     * detection but saveFrame skips the write.
     */
    private Frame currentFrame = new Frame();
    /**
     * Passed to faceDetectStatus on every frame; setFaceConfig turns it on when the configured
     * action is -1, and setActionMode can override it.
     */
    private boolean actionMode = false;

    public interface FaceListener {
        void onFinished(boolean hasData, String zipPath);
    }

    private FaceListener listener;

    public void setListener(FaceListener listener) {
        this.listener = listener;
    }

    /**
     * faceFrames and savedFrames are field initializers, which run before this constructor body,
     * so initFaceInfo links the report to non-null live maps.
     */
    public FaceRecognizeHelper(Context context, Handler callbackHandler, Handler workHandler) {
        this.faceSuite = new AIFaceSuite(context);
        this.callbackHandler = callbackHandler;
        this.workHandler = workHandler;
        initFaceInfo();
        createOriginDir();
    }

    /**
     * The report's two info lists are the very map objects faceFrames and savedFrames, so whatever
     * recordFace and flushFrames put there appears in the JSON without any copy step; the time
     * stamp has minute precision.
     */
    private void initFaceInfo() {
        this.faceInfo = new DetectionReport();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.getDefault());
        Date currentTime = new Date(System.currentTimeMillis());
        faceInfo.time = formatter.format(currentTime);
        this.faceInfo.os = 2;
        this.faceInfo.osVersion = DeviceInfo.getSystemVersion();
        this.faceInfo.machine = Build.MODEL;
        this.faceInfo.version = getSdkVersion();
        this.faceInfo.faceActionInfoList = faceFrames;
        this.faceInfo.faceLightingInfoList = savedFrames;
    }

    /**
     * Only recorded in the report; image conversion uses the width and height passed to
     * processFrame instead.
     */
    public void setFrameSize(int frameWidth, int frameHeight) {
        this.faceInfo.videoWidth = frameWidth;
        this.faceInfo.videoHeight = frameHeight;
    }

    public String getSdkVersion() {
        return faceSuite != null ? faceSuite.getVersion() : "";
    }

    /**
     * Removes what an earlier run left under originDir through FileUtils.deleteDirectory;
     * saveFrame recreates the directory with mkdirs on its first write.
     */
    private void createOriginDir() {
        try {
            FileUtils.deleteDirectory(new File(originDir), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base for the elapsed time stored with each action-mode image (currentTimeMillis minus this
     * value); if never set it stays 0 and the stored value is the absolute time.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void onFrame(Camera2 camera, byte[] data, long timestamp) {
        currentFrame = new Frame();
        currentFrame.data = data;
        currentFrame.timestamp = timestamp;
    }

    /**
     * Picks the current queue and tests the time window before detection, then records the result
     * and returns the suite's status code; the FaceItem parameter shadows the report field of the
     * same name, and the report is reached through this.faceInfo.
     */
    public int processFrame(int faceDirection, int frameHeight, int frameWidth, int frameOrientation,
                            boolean mirror, float[] faceLandmarks, boolean faceControl,
                            int recognizeMode, FaceItem faceInfo) {
        PriorityQueue<FrameFaceInfo> queue = currentQueue();
        this.mode = recognizeMode;
        this.frameHeight = frameHeight;
        this.frameWidth = frameWidth;
        // Read once so the detection, the window test and any save all use the same Frame object.
        Frame frame = currentFrame;
        // Compares the camera timestamp with window bounds taken from System.currentTimeMillis, so
        // frames must be stamped on that same millisecond clock for the test to mean anything.
        boolean isInWindow = isInWindow(queue, frame.timestamp);
        FaceStatus currntFaceStatus =
                faceSuite.faceDetectStatus(faceDirection, frame.data, frameWidth, frameHeight,
                        frameOrientation, mirror, faceLandmarks, faceControl, actionMode);
        // Stored for the worker thread: saveFrame reads it when the write runs to decide whether
        // to apply flipNv21.
        this.isFrontCamera = mirror;
        d.a(faceTag, "currntFaceStauts: " + currntFaceStatus.current_face_status);
        recordFace(currntFaceStatus, frame.data, faceLandmarks, faceInfo, queue, isInWindow,
                frame.timestamp);
        Log.d("人脸识别_动画", "queue size=" + queue.size() + ",index=" + frameQueues.indexOf(queue)
                + ",color=" + faceInfo.getColor() + ",inColor:" + isInWindow + ",topK" + getTopK());
        return currntFaceStatus.current_face_status;
    }

    private static final String faceTag = "FaceRecognizeHelper";
    /**
     * Values compared against the recognizeMode passed to processFrame; any other mode records
     * nothing.
     */
    private static final int RECOGNIZE_MODE_LANDMARKS = 1;
    private static final int RECOGNIZE_MODE_ACTION = 3;
    /**
     * Status codes from faceDetectStatus that recordFace branches on.
     */
    private static final int FACE_STATUS_OK = 0;
    private static final int FACE_STATUS_IMMOBILE = 15;
    private static final int FACE_STATUS_RET_NO_NEXT = 20;
    private static final int RECOGNIZE_ACTION_DEFAULT = -1;

    /**
     * A null config is ignored and the previous one kept. Action -1 switches on actionMode,
     * NO_ACTION leaves qualityParams at its defaults, and a topK of -1 is not copied; getTopK then
     * returns -1, which still disables action-mode collection.
     */
    public void setFaceConfig(FaceActionParam faceConfig) {
        if (faceConfig == null) {
            return;
        }
        this.faceConfig = faceConfig;
        d.a(faceTag, "topk:" + getTopK());
        this.qualityParams = new FaceQualityParams();
        if (faceConfig.currentFaceAction != FaceActionParam.NO_ACTION) {
            if (faceConfig.currentFaceAction == RECOGNIZE_ACTION_DEFAULT) {
                this.actionMode = true;
            }
            this.qualityParams.currentFaceAction = faceConfig.currentFaceAction;
        }

        if (faceConfig.sendImageTopK != -1) {
            this.qualityParams.sendImageTopK = faceConfig.sendImageTopK;
        }
        // The suite receives its parameters only as the config's float array; qualityParams is
        // kept for getCurrentFaceAction.
        faceSuite.setFaceParamsV1(this.faceConfig.toFloatArray());
    }

    public void setActionMode(boolean actionMode) {
        this.actionMode = actionMode;
    }

    /**
     * Returns -1 until setFaceConfig has been called with a non-null config.
     */
    public int getCurrentFaceAction() {
        return qualityParams != null ? qualityParams.currentFaceAction : -1;
    }

    private FaceQualityParams qualityParams;

    /**
     * Files one detection result according to mode and status; data is the raw camera buffer,
     * which is only written to disk when a frame is kept.
     */
    private void recordFace(FaceStatus currntFaceStatus, byte[] data, float[] faceLandmarks,
                            FaceItem faceInfo, PriorityQueue<FrameFaceInfo> queue,
                            boolean isInWindow, long timestamp) {
        // Landmark mode builds consecutive frame records in faceFrames, keyed by the running
        // frameCount.
        if (mode == RECOGNIZE_MODE_LANDMARKS) {
            switch (currntFaceStatus.current_face_status) {
                // On a good status, buffered immobile frames are promoted first, then the current
                // one. Example: with two pending frames and frameCount 1, they take keys "1" and
                // "2", the current frame takes "3", and frameCount ends at 4.
                case FACE_STATUS_OK:
                case FACE_STATUS_RET_NO_NEXT:
                    for (FaceStatusInfo f : pendingFrames) {
                        faceFrames.put(frameCount + "", f);
                        frameCount++;
                    }
                    pendingFrames.clear();
                    float[] face_landmarks = computeLandmarks(currntFaceStatus);
                    faceFrames.put(
                            frameCount + "", new FaceStatusInfo(currntFaceStatus, face_landmarks, faceLandmarks));
                    frameCount++;
                    // The format string has no placeholder, so the name is always base.jpg; each
                    // accepted frame overwrites that file and baseImage points at the latest one.
                    FrameFaceInfo lightingInfo = new FrameFaceInfo(String.format("base.jpg", imageCount + ""),
                            faceInfo, currntFaceStatus, face_landmarks, faceLandmarks, 0);
                    saveFrame(lightingInfo, data);
                    this.faceInfo.baseImage = lightingInfo;
                    break;
                // Immobile frames are held back, and only a later good status moves them into
                // faceFrames.
                case FACE_STATUS_IMMOBILE:
                    float[] face_landmarks1 = computeLandmarks(currntFaceStatus);
                    // Caps the buffer at three: with three held, the oldest is dropped before the
                    // new one is added.
                    if (!pendingFrames.isEmpty() && pendingFrames.size() > 2) {
                        pendingFrames.poll();
                    }
                    pendingFrames.add(new FaceStatusInfo(currntFaceStatus, face_landmarks1,
                            faceLandmarks));
                    break;
                // Any other status discards the sequence collected so far and restarts keys from
                // 0.
                default:
                    frameCount = 0;
                    pendingFrames.clear();
                    faceFrames.clear();
                    break;
            }
        } else if (mode == RECOGNIZE_MODE_ACTION
                && getTopK() > 0
                && currntFaceStatus.current_face_status == FACE_STATUS_OK && isInWindow) {//只对颜色框内的人脸进行抽取图片
            Log.d("人脸识别_动画_时间戳", "当前使用的时间戳" + timestamp + ",当前放入的index" + frameQueues.indexOf(queue) + "，分数" + currntFaceStatus.face_score);
            FrameFaceInfo lightingInfo;
            // Only an OK frame inside the window reaches this point (and only when topK > 0); the
            // queue keeps the topK best scores. Example with K=3 and scores {0.4, 0.7, 0.9}: 0.8
            // replaces 0.4, while 0.3 is ignored.
            if (queue.size() < getTopK()) {
                float[] face_landmarks2 = computeLandmarks(currntFaceStatus);
                lightingInfo = new FrameFaceInfo(String.format("%s.jpg", imageCount + ""),
                        faceInfo, currntFaceStatus, face_landmarks2, faceLandmarks, System.currentTimeMillis() - startTime);
                queue.add(lightingInfo);
                saveFrame(lightingInfo, data);
            } else if (queue.peek().faceScore < currntFaceStatus.face_score) {
                float[] face_landmarks2 = computeLandmarks(currntFaceStatus);
                lightingInfo = new FrameFaceInfo(String.format("%s.jpg", imageCount + ""),
                        faceInfo, currntFaceStatus, face_landmarks2, faceLandmarks, System.currentTimeMillis() - startTime);
                // The lowest-scoring entry sits at the head, so it is evicted and its file
                // deletion is queued before the better frame is saved.
                deleteFrame(queue.poll());
                queue.add(lightingInfo);
                saveFrame(lightingInfo, data);
            }
            // Advances for every in-window OK frame, even one that was not kept, so image names
            // are unique but can skip numbers.
            imageCount++;
        }
    }

    /**
     * One queue per time window, in creation order; the last one is where processFrame files new
     * frames.
     */
    private List<PriorityQueue<FrameFaceInfo>> frameQueues = new ArrayList<>();

    /**
     * Creates a first queue on demand; it has no TimeWindow, so isInWindow is false for it and no
     * action images are collected before startWindow.
     */
    public PriorityQueue<FrameFaceInfo> currentQueue() {
        if (frameQueues.size() == 0) {
            frameQueues.add(newFrameQueue());
        }
        return frameQueues.get(frameQueues.size() - 1);
    }

    /**
     * PriorityQueue keeps Object's equals and hashCode, so keys match by identity and remain valid
     * while the queue contents change.
     */
    public Map<PriorityQueue<FrameFaceInfo>, TimeWindow> timeWindows = new HashMap<>();

    /**
     * 添加一个新的队列，并且设置这个队列的开始时间为现在；
     */
    public void startWindow() {
        // The new queue becomes the current one as soon as it is appended below.
        PriorityQueue<FrameFaceInfo> frameFaceInfoPriorityQueue = newFrameQueue();
        TimeWindow window = new TimeWindow();
        long currentTimeMillis = System.currentTimeMillis();
        // Frames must be stamped later than now+10 ms, so frames from the first 10 ms of the
        // window are skipped.
        int startMillis = 10;//开始10ms以内
        window.startTime = currentTimeMillis + startMillis;
        timeWindows.put(frameFaceInfoPriorityQueue, window);
        Log.d("人脸识别_动画_时间戳", "开始_时间戳" + timeWindows.size() + "," + window.startTime + "," + window.endTime);
        frameQueues.add(frameFaceInfoPriorityQueue);
    }

    /**
     * 结束当前的时间区间，并设置当前的结束时间；
     */
    public void endWindow() {
        // Closes only the current queue's window; with no window registered (the queue made on
        // demand), nothing happens.
        TimeWindow timeWindow = timeWindows.get(currentQueue());
        if (timeWindow != null) {
            long currentTimeMillis = System.currentTimeMillis();
            int startMillis = 10;//开始后结束10ms外
            // Frames up to 10 ms after this call still count as inside the window.
            timeWindow.endTime = currentTimeMillis + startMillis;
            Log.d("人脸识别_动画_时间戳", "结束_时间戳" + timeWindows.size() + "," + timeWindow.startTime + "," + timeWindow.endTime);
        }
    }

    /**
     * 判断当前队列的时间是否有效
     */
    public boolean isInWindow(PriorityQueue<FrameFaceInfo> frameFaceInfoPriorityQueue, long timestamp) {
        // Example: with start 1000 and end 0, timestamp 1005 passes the open-window test. After
        // end is set to 1500, timestamp 1600 fails, and a queue with no window always fails.
        TimeWindow timeWindow = timeWindows.get(frameFaceInfoPriorityQueue);
        if (timeWindow != null) {
            //已经开始了但是没有结束
            if (timeWindow.endTime == 0 && timeWindow.startTime < timestamp) {
                Log.d("人脸识别_动画_时间戳", "验证时间成功1," + timestamp);
                return true;
            }
            //已经开始，并且已经结束了；
            if (timeWindow.endTime > timeWindow.startTime && timestamp > timeWindow.startTime && timestamp < timeWindow.endTime) {
                Log.d("人脸识别_动画_时间戳", "验证时间成功2," + timestamp);
                return true;
            }
        }
        return false;
    }

    public PriorityQueue<FrameFaceInfo> newFrameQueue() {
        // Orders by ascending score so that peek and poll return the weakest frame. Example:
        // compare(0.4, 0.9) gives -1, so 0.4 is at the head; equal scores compare as 0.
        return new PriorityQueue<>(8, new Comparator<FrameFaceInfo>() {
            @Override
            public int compare(FrameFaceInfo o1, FrameFaceInfo o2) {
                if (o1 == null || o2 == null || o1.faceScore - o2.faceScore == 0) {
                    return 0;
                }
                return o2.faceScore - o1.faceScore > 0 ? -1 : 1;
            }
        });
    }

    /**
     * Maps each (x, y, z) triplet to (1 - y, x, z), a quarter turn of normalized coordinates.
     * Example: (0.2, 0.7, 0.5) becomes (0.3, 0.2, 0.5). Returns null when the suite gave no
     * landmarks.
     */
    private float[] computeLandmarks(FaceStatus currntFaceStatus) {
        float[] landmarks = null;
        if (currntFaceStatus.face_landmarks != null) {
            landmarks = new float[currntFaceStatus.face_landmarks.length];
            // Leftover values when the length is not a multiple of three keep the float array's
            // default 0.
            for (int i = 0; i < currntFaceStatus.face_landmarks.length / 3; ++i) {
                int x_index = i * 3;
                if (x_index >= currntFaceStatus.face_landmarks.length) {
                    break;
                }
                int y_index = x_index + 1;
                if (y_index >= currntFaceStatus.face_landmarks.length) {
                    break;
                }
                int z_index = x_index + 2;
                if (z_index >= currntFaceStatus.face_landmarks.length) {
                    break;
                }
                landmarks[x_index] = 1.0f - currntFaceStatus.face_landmarks[y_index];
                landmarks[y_index] = currntFaceStatus.face_landmarks[x_index];
                landmarks[z_index] = currntFaceStatus.face_landmarks[z_index];
            }
        }
        return landmarks;
    }

    /**
     * Deletion is counted in pendingSaves, so a flush waits for it, but its completion never calls
     * flushFrames itself.
     */
    private void deleteFrame(FrameFaceInfo info) {
        if (info == null) {
            return;
        }
        pendingSaves.incrementAndGet();
        d.a(faceTag, "删除前一图片：" + pendingSaves.get());
        final String name = info.name;
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                String filePath = originDir + name;
                File f = new File(filePath);
                if (FileUtils.deleteFile(f)) {
                    pendingSaves.decrementAndGet();
                    d.a(faceTag, "当前图片删除结束：" + pendingSaves.get());
                } else {
                    pendingSaves.decrementAndGet();
                }
            }
        });
    }

    /**
     * Captures the file name now, but frameHeight, frameWidth and isFrontCamera are read when the
     * worker runs, so they reflect the latest processFrame call at that moment.
     */
    private void saveFrame(FrameFaceInfo faceInfo, byte[] data) {
        if (data == null) {
            d.c(faceTag, "frame data null");
            return;
        }
        pendingSaves.incrementAndGet();
        final String name = faceInfo.name;
        d.a(faceTag, "当前保存图片：" + pendingSaves.get());
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(originDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String filePath = originDir + name;
                    File f = new File(filePath);
                    // An existing file is removed first, which is how base.jpg gets replaced by
                    // each newer base frame.
                    if (f.exists()) {
                        f.delete();
                    }
                    if (f.createNewFile()) {
                        // The buffer is read as frameHeight pixels wide and frameWidth rows tall;
                        // the result is frameWidth wide and frameHeight tall, matching the
                        // YuvImage below.
                        byte[] rotateNv21 = rotateNv21(data, frameHeight, frameWidth);
                        byte[] originNv21;
                        // Back-camera frames get an extra 180-degree turn through flipNv21;
                        // front-camera frames use the rotated buffer as is.
                        if (!isFrontCamera) {
                            originNv21 = flipNv21(rotateNv21, frameHeight, frameWidth);
                        } else {
                            originNv21 = rotateNv21;
                        }
                        FileOutputStream fos = new FileOutputStream(f);
                        YuvImage yuvimage = new YuvImage(originNv21, ImageFormat.NV21,
                                frameWidth, frameHeight, null);
                        // JPEG quality 70 over the whole image.
                        yuvimage.compressToJpeg(new Rect(0, 0, yuvimage.getWidth(), yuvimage.getHeight()),
                                70, fos);
                        fos.close();
                    }
                    // The write that brings the count to zero triggers the flush; flushFrames
                    // itself returns early unless markFinished has been called.
                    int saves = pendingSaves.decrementAndGet();
                    if (saves == 0) {
                        flushFrames();
                    }
                    d.a(faceTag, "当前图片保存结束：" + saves);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed write still decrements the count, so one failure cannot hold back
                    // the final flush.
                    if (pendingSaves.decrementAndGet() == 0) {
                        flushFrames();
                    }
                }
            }
        });
    }

    /**
     * Upper bound on frames kept from each middle window during flushFrames.
     */
    private static final int MAX_SIZE = 5;

    /**
     * Holds immobile landmark records until a good status promotes them or another status discards
     * them.
     */
    private Queue<FaceStatusInfo> pendingFrames = new LinkedList<>();
    /**
     * Landmark records keyed by the frameCount string; this map is also the report's action info
     * list.
     */
    private Map<String, FaceStatusInfo> faceFrames = new HashMap<>();
    /**
     * Action images chosen by flushFrames, keyed by image number; this map is also the report's
     * lighting info list.
     */
    private Map<String, FrameFaceInfo> savedFrames = new HashMap<>();
    private int frameCount = 1;
    private int imageCount = 1;
    private int frameHeight;
    private int frameWidth;
    private boolean isFrontCamera;
    private int mode;
    /**
     * Outstanding saves and deletions posted to workHandler; incremented when posting and
     * decremented by the runnable.
     */
    private AtomicInteger pendingSaves = new AtomicInteger();
    private DetectionReport faceInfo;
    /**
     * Set by markFinished; flushFrames does nothing until it is true.
     */
    private AtomicBoolean finishRequested = new AtomicBoolean(false);
    private long startTime = 0;

    /**
     * Hashes of images already accepted, kept across all queues and flushes until release, so
     * identical files in different windows are reported only once.
     */
    private List<String> savedHashes = new ArrayList<>();

    /**
     * Runs once nothing is pending and a finish was requested. It reduces every queue to its
     * chosen frames, deletes the rest, fills the report, then on workHandler writes the JSON, zips
     * originDir and notifies the listener.
     */
    public void flushFrames() {
        if (pendingSaves.get() == 0 && finishRequested.get()) {
            faceInfo.optimalFrameNum = new ArrayList<>();
            // Drops the first queue when it is empty, for example the window-less queue
            // currentQueue creates on demand.
            if (frameQueues != null) {
                if (frameQueues.get(0) == null || frameQueues.get(0).size() == 0) {
                    frameQueues.remove(0);
                }
            }
            for (int i = 0; i < frameQueues.size(); i++) {
                List<FrameFaceInfo> list2 = new ArrayList<>(frameQueues.get(i));
                List<Pair<String, FrameFaceInfo>> sortedList = new ArrayList<>();
                for (FrameFaceInfo info : list2) {
                    d.a(faceTag, "lightingInfo : " + info.name + info.faceScore);
                    try {
                        // Recovers the image number from the name, for example "12.jpg" becomes
                        // 12; a name that does not parse is left out of the report and its file is
                        // not deleted.
                        int namePos = Integer.parseInt(info.name.replaceAll("\\.jpg", ""));
                        sortedList.add(new Pair<String, FrameFaceInfo>(namePos + "", info));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The first and last windows keep only their single best frame. Example: scores
                // 0.5, 0.8 and 0.6 leave only 0.8, and the other two files are queued for
                // deletion.
                if (i == 0 || i == frameQueues.size() - 1) {
                    if (sortedList.size() > 1) {
                        Pair<String, FrameFaceInfo> pair = sortedList.get(0);
                        for (Pair<String, FrameFaceInfo> p : sortedList) {
                            if (p.second.faceScore > pair.second.faceScore) {
                                pair = p;
                            }
                        }
                        for (int x = 0; x < sortedList.size(); x++) {
                            if (sortedList.get(x) != pair) {
                                deleteFrame(sortedList.get(x).second);
                            }
                        }
                        sortedList.clear();
                        sortedList.add(pair);
                    }
                }
                // Other windows drop their lowest-scoring frame, one at a time, until at most five
                // remain.
                while (sortedList.size() > MAX_SIZE) {
                    Pair<String, FrameFaceInfo> worst = sortedList.get(0);
                    for (Pair<String, FrameFaceInfo> p : sortedList) {
                        if (p.second.faceScore < worst.second.faceScore) {
                            worst = p;
                        }
                    }
                    sortedList.remove(worst);
                    deleteFrame(worst.second);
                }

                //排除重复图片
                List<Pair<String, FrameFaceInfo>> sameMd5List = new ArrayList<>();
                // Hashes the saved JPEG contents, so a frame whose file matches an already
                // accepted one is dropped and deleted.
                for (Pair<String, FrameFaceInfo> p : sortedList) {
                    String fileMD5 = DigestUtils.hashFile(originDir + p.second.name);
                    if (savedHashes.contains(fileMD5)) {
                        sameMd5List.add(p);
                    } else {
                        savedHashes.add(fileMD5);
                    }
                }
                if (sameMd5List.size() > 0) {
                    sortedList.removeAll(sameMd5List);
                    for (int j = 0; j < sameMd5List.size(); j++) {
                        if (sameMd5List.get(j) != null && sameMd5List.get(j).second != null) {
                            deleteFrame(sameMd5List.get(j).second);
                            Log.d("检查图片md5", "重复了，name:" + sameMd5List.get(j).second.name);
                        }
                    }
                }
                for (Pair<String, FrameFaceInfo> pair : sortedList) {
                    try {
                        // The image number becomes both the savedFrames key and the entry in
                        // optimalFrameNum.
                        savedFrames.put(pair.first, pair.second);
                        faceInfo.optimalFrameNum.add(pair.first);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Posted after the deleteFrame runnables queued above; a Handler runs posts in order
            // on its thread, so those files are gone before the zip is built.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    File file = new File(jsonPath);
                    String json = faceInfo.toJson();
                    FileUtils.writeStringToFile(json, file);
                    d.a(faceTag, "save : " + file.getAbsolutePath());
                    d.a(faceTag, "save jsonInfo: " + json);

                    // Removes the previous zip before the new one is written.
                    if (FileUtils.fileExists(zipPath)) {
                        FileUtils.deletePath(zipPath);
                    }

                    try {
                        ZipUtils.zipDirectory(originDir, zipPath);
                        d.a(faceTag, "zip : " + originDir + " , " + zipPath + " , " + new File(originDir).isDirectory());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The result is delivered on callbackHandler; hasSavedData requires a
                    // non-empty JSON, a non-empty zip and at least one recorded frame.
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFinished(hasSavedData(), zipPath);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns 0 without a config, which keeps action-mode collection off.
     */
    private int getTopK() {
        return faceConfig != null ? faceConfig.sendImageTopK : 0;
    }

    /**
     * Only raises the flag; saveFrame calls flushFrames only when a write finishes, so if nothing
     * is pending at this point the caller must call flushFrames itself.
     */
    public void markFinished() {
        finishRequested.set(true);
    }

    private boolean hasSavedData() {
        File json = new File(jsonPath);
        if (!json.exists() || json.length() == 0) {
            d.a(faceTag, "save : " + json.getAbsolutePath() + ",length == 0");
            return false;
        }
        File zipFile = new File(zipPath);
        if (!zipFile.exists() || zipFile.length() == 0) {
            d.a(faceTag, "save : " + zipFile.getAbsolutePath() + ",length == 0");
            return false;
        }
        if (!faceFrames.isEmpty() || !savedFrames.isEmpty()) {
            return true;
        }
        return false;
    }

    private FaceActionParam faceConfig;

    /**
     * Returns the config's faceActionMaxTime, or 30 without a config.
     */
    public int getFps() {
        return faceConfig != null ? faceConfig.faceActionMaxTime : 30;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Clears collected records and hashes; the counters restart at 0 rather than the initial
        // 1.
        if (faceSuite != null) {
            faceSuite.release();
        }
        pendingFrames.clear();
        faceFrames.clear();
        savedFrames.clear();
        imageCount = 0;
        frameCount = 0;
        savedHashes.clear();
    }

    /**
     * An endTime of 0 marks a window that endWindow has not closed yet.
     */
    class TimeWindow {
        public long startTime = 0;
        public long endTime = 0;
    }

    /**
     * Pairs a camera buffer with its timestamp, so processFrame reads both from the same object.
     */
    private class Frame {
        byte[] data;
        long timestamp;
    }

    /**
     * Walks source columns from right to left and rows from bottom to top. Example: a 2-wide,
     * 3-tall Y plane with indices 0..5 yields 5, 3, 1, 4, 2, 0. Source width becomes the output
     * row count.
     */
    private byte[] rotateNv21(byte[] src, int width, int height) {
        byte[] yuv = new byte[width * height * 3 / 2];
        int i = 0;
        int wh = width * height;
        for (int x = width - 1; x >= 0; --x) {
            for (int y = 0; y < height; ++y) {
                yuv[i] = src[(height - 1 - y) * width + x];
                ++i;
            }
        }
        // The chroma plane is walked the same way in interleaved byte pairs, keeping the two bytes
        // of each pair in their original order.
        for (int x = width - 1; x > 0; x = x - 2) {
            for (int y = 0; y < height / 2; ++y) {
                yuv[i] = src[((height / 2 - 1 - y) * width) + x + wh - 1];
                ++i;
                yuv[i] = src[((height / 2 - 1 - y) * width) + x + wh];
                ++i;
            }
        }
        return yuv;
    }

    /**
     * Reverses the pixel order, which turns the image by 180 degrees while keeping its width and
     * height.
     */
    private byte[] flipNv21(byte[] src, int width, int height) {
        byte[] dst = new byte[width * height * 3 / 2];
        int i = 0;
        int wh = width * height;
        for (int x = wh - 1; x >= 0; x--) {
            dst[i++] = src[x];
        }
        // Chroma pairs are taken from the end backwards, but each pair keeps its internal byte
        // order so the interleaving stays valid.
        for (int x = wh * 3 / 2 - 1; x >= wh; x = x - 2) {
            dst[i++] = src[x - 1];
            dst[i++] = src[x];
        }
        return dst;

    }
}
