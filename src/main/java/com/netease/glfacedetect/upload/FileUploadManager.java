/*
 * Uploads files in two stages. First, upload checks the file and asks the NosUploader given to
 * setUploadService for a NosToken. On a good token, startUpload passes the token fields and the
 * file to h.a and keeps the returned g as the task. Two concurrent maps link each request id to
 * its UploadInfo and listener, and each UploadInfo to its UploadProgressListener and task.
 * UploadProgressListener relays task callbacks and clears both entries when a task succeeds, fails
 * or is cancelled, while cancel removes a single request. setUploadService must be called first,
 * or upload reports an error and returns -1.
 */
package com.netease.glfacedetect.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.cloud.nos.android.task.a_2;
import com.netease.cloud.nos.android.task.b_2;
import com.netease.cloud.nos.android.task.c;
import com.netease.cloud.nos.android.task.g;
import com.netease.cloud.nos.android.task.h;
import com.netease.cloud.nos.android.task.i;
import com.netease.cloud.nos.android.f.d;
import com.netease.cloud.nos.android.f.f;
import com.netease.glfacedetect.http.result.HttpResult;
import com.netease.glfacedetect.upload.nos.NosToken;
import com.netease.glfacedetect.upload.nos.NosUploader;
import com.netease.glfacedetect.utils.GlobalConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 文件上传管理类
 *
 */
public class FileUploadManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile FileUploadManager instance;
    private NosUploader uploadService;
    /**
     * Starts at 0. An id is drawn before the file check in upload, so a call that then fails that
     * check still uses one up.
     */
    private AtomicInteger requestIdCounter = new AtomicInteger(0);
    // request id --> pair(uploadInfo, listener)
    private Map<Integer, Pair<UploadInfo, UploadListener>> tasksById = new ConcurrentHashMap<Integer, Pair<UploadInfo, UploadListener>>();
    // uploadInfo --> pair(UploadProgressListener, upload task)
    private Map<UploadInfo, Pair<UploadProgressListener, g>> tasksByFile = new ConcurrentHashMap<UploadInfo, Pair<UploadProgressListener, g>>();
    // filePath --> uploadInfo
    private Map<String, UploadInfo> uploadInfoByPath = new ConcurrentHashMap<String, UploadInfo>();

    /**
     * Read once when the singleton is built, so a context set in GlobalConfig afterwards is not
     * picked up.
     */
    private Context context = GlobalConfig.getContext();

    public static FileUploadManager getInstance() {
        if(instance == null) {
            synchronized (FileUploadManager.class) {
                if(instance == null) {
                    instance = new FileUploadManager();
                }
            }
        }

        return instance;
    }

    private FileUploadManager(){

        a_2 config = new a_2();
        config.a(true);
        h.a(config);
    }

    private int nextRequestId() {
        return requestIdCounter.getAndIncrement();
    }

    /**
     * Reached only from the token callback in upload. A null token reports 400 and stops.
     * Otherwise an UploadResultListener first gets the object name, bucket and preview URL. Only a
     * non-null task from h.a is recorded in the maps and linked to requestId, so an id whose task
     * never started stays unknown to cancel.
     */
    private void startUpload(final int requestId, final UploadInfo uploadInfo, final NosToken token, final UploadListener listener) {

        if (token == null) {
            d.b("FileUploadManager", "no token");
            if (listener != null) {
                listener.onError(400, "获取nos token失败");
            }
        } else {
            if(listener instanceof UploadResultListener) {
                ((UploadResultListener) listener).onResult(token.getObjectName(), token.getBucket(), token.getPreviewUrl());
            }

            i object = new i();
            object.c(token.getBucket());
            object.d(token.getObjectName());
            object.b(token.getToken());
            object.a(uploadInfo.getContentType());

            UploadProgressListener progressListener = new UploadProgressListener(context, buildUrl(token), uploadInfo, listener);
            String filepath = uploadInfo.getFilePath();
            File uploadFile = new File(filepath);
            String contentType = f.a(context, filepath);
            if(uploadInfoByPath.get(filepath) != null) {
                contentType = null;
            }
            g task = null;
            try {
                task = h.a(context, uploadFile, filepath, contentType, object, progressListener);
            } catch (InvalidParameterException e2) {
                d.b("FileUploadManager", "uploadFileUnsafe", e2);
                if (listener != null) {
                    listener.onError(400, "" + e2.getMessage());
                }
                return;
            } catch (com.netease.cloud.nos.android.exception.InvalidParameterException e) {
                d.b("FileUploadManager", "uploadFileUnsafe", e);
            }

            if (task == null) {
                if(listener != null) {
                    listener.onError(400, "nos上传任务启动失败");
                }
                return;
            }

            tasksById.put(requestId, new Pair<UploadInfo, UploadListener>(uploadInfo, listener));
            tasksByFile.put(uploadInfo, new Pair<UploadProgressListener, g>(progressListener, task));
            progressListener.addRequestId(requestId);
        }
    }

    /**
     * 上传文件
     * @return requestid, 用来取消上传
     */
    public int upload(final UploadInfo uploadInfo, final UploadListener listener){

        // The returned id exists before the token arrives, and -1 means nothing was started. A
        // missing service reports 400 to the listener, while a null uploadInfo, an empty path or a
        // missing file returns -1 without any listener call.
        if(uploadInfo == null) {
            return -1;
        }

        if (uploadService == null) {
            if(listener != null) {
                listener.onError(400, "获取nos token失败");
            }

            return -1;
        }

        final int requestId = nextRequestId();

        boolean isValid;
        try {
            isValid = checkFile(uploadInfo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }

        if (!isValid) {
            return -1;
        }

        uploadService.upload(uploadInfo, new NosUploader.TokenCallback() {
            @Override
            public void onResult(UploadInfo uploadInfo, HttpResult<NosToken> token) {

                if (token != null && token.isSuccess()
                        && token.getData() != null) {
                    startUpload(requestId, uploadInfo, token.getData(), listener);
                } else {
                    // Any failed token result becomes error 400, except status code 804, which is
                    // passed on unchanged. For example, status 500 gives onError(400, ...) and
                    // status 804 gives onError(804, ...).
                    int errorCode = 400;
                    if ((token != null) && (token.getStatus() != null)) {
                        if (token.getStatus().getCode() == 804) {
                            errorCode = token.getStatus().getCode();
                        }
                    }

                    if(listener != null) {
                        listener.onError(errorCode, "获取nos token失败");
                    }
                }
            }
        });

        return requestId;
    }

    /**
     * An unknown or already released id returns at once. Otherwise the listener is removed from
     * the task's UploadProgressListener and gets onCancel directly. task.a() is called, and the
     * tasksByFile entry removed, only once that progress listener has no listeners left.
     */
    public void cancel(int requestId) {
        if (tasksById.get(requestId) == null) {
            return;
        }

        Pair<UploadInfo, UploadListener> listenerPair = tasksById.get(requestId);
        UploadInfo uploadInfo = listenerPair.first;
        UploadListener l = listenerPair.second;
        tasksById.remove(requestId);

        Pair<UploadProgressListener, g> filePair = tasksByFile.get(uploadInfo);
        UploadProgressListener uploadProgressListener = filePair.first;
        g task = filePair.second;

        uploadProgressListener.removeListener(l);
        // 取消上传掉
        if(l != null) {
            l.onCancel();
        }

        // 所有的观察者都被取消
        if (!uploadProgressListener.hasListeners()) {
            if (task != null) {
                task.a();
            }
            tasksByFile.remove(uploadInfo);
        }
    }

    /**
     * Returns false for a null info or an empty path, but throws FileNotFoundException for a path
     * that does not exist. upload turns every one of these outcomes into -1.
     */
    private boolean checkFile(UploadInfo uploadInfo) throws FileNotFoundException {

        if(uploadInfo == null) {
            return false;
        }

        if(TextUtils.isEmpty(uploadInfo.getFilePath())) {
            return false;
        } else {
            File uploadFile = new File(uploadInfo.getFilePath());
            if(!uploadFile.exists()) {
                throw new FileNotFoundException("uploadInfo.getFilePath()");
            }
        }

        return true;
    }

    public void setUploadService(NosUploader uploadService) {
        this.uploadService = uploadService;
    }

    private String buildUrl(NosToken token) {
        return uploadService.getUploadUrl(token);
    }

    private void onTokenExpired() {

    }

    /**
     * Implements c for one task. Each callback walks the soft-referenced listeners and skips any
     * that were cleared. The three b_2 callbacks, which report success, error and cancel, end with
     * finish so the task's map entries go away.
     */
    private class UploadProgressListener implements c {

        private Context context;
        /**
         * Holds the URL from buildUrl, not the local path, and listeners receive it as the
         * argument of onSuccess.
         */
        private String filePath;
        private UploadInfo uploadInfo;
        /**
         * Soft references let the garbage collector clear a listener under memory pressure.
         * Callbacks then skip it, and removeListener matches listeners by identity.
         */
        private List<SoftReference<UploadListener>> listeners = new Vector<SoftReference<UploadListener>>(1);
        private List<Integer> requestIds = new Vector<Integer>(1);

        public UploadProgressListener(Context context, String filePath, UploadInfo uploadInfo, UploadListener listener) {
            this.context = context;
            this.filePath = filePath;
            this.uploadInfo = uploadInfo;
            addListener(listener);
        }

        public void addListener(UploadListener listener) {
            listeners.add(new SoftReference<UploadListener>(listener));
        }

        public void removeListener(UploadListener listener) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i).get() == listener) {
                    listeners.remove(i);
                }
            }
        }

        public boolean hasListeners() {
            return listeners.size() > 0;
        }


        public void addRequestId(int requestId) {
            requestIds.add(requestId);
        }

        /**
         * Passes task.toString() and objectName to f.a, then calls onFinish on each live listener.
         * Unlike the b_2 callbacks it does not call finish, so the map entries stay.
         */
        @Override
        public void a(Object task, String bucket, String objectName) {
            // 保存断点续传状态
            f.a(context, task.toString(), objectName);

            for (int i = 0; i < listeners.size(); i++) {
                UploadListener l = listeners.get(i).get();
                if (l != null) {
                    l.onFinish();
                }
            }

        }

        @Override
        public void a(Object task, long current, long total) {
            //上传进度回调
            for (int i = 0; i < listeners.size(); i++) {
                UploadListener l = listeners.get(i).get();
                if (l != null) {
                    l.onProgress(current, total);
                }
            }
        }

        @Override
        public void a(b_2 task) {
            //删除断点续传状态
            if (task.a() instanceof String) {
                f.a(context, (String) task.a(), "");
            }

            for (int i = 0; i < listeners.size(); i++) {
                UploadListener l = listeners.get(i).get();
                if (l != null) {
                    l.onSuccess(filePath);
                }
            }

            finish();
        }

        @Override
        public void b(b_2 task) {
            //错误回调
            if (task.b() == 403) {
                onTokenExpired();
            }

            for (int i = 0; i < listeners.size(); i++) {
                UploadListener l = listeners.get(i).get();
                if (l != null) {
                    if (task != null) {
                        l.onError(task.b(), task.c());
                    } else {
                        l.onError(400, "nos上传失败，未知原因");
                    }
                }
            }

            finish();
        }

        @Override
        public void c(b_2 task) {
            //取消回调
            for (int i = 0; i < listeners.size(); i++) {
                UploadListener l = listeners.get(i).get();
                if (l != null) {
                    l.onCancel();
                }
            }

            finish();
        }

        private void finish() {
            releaseTask();
        }

        /**
         * Removes every request id recorded for this task from tasksById, then removes the task's
         * own tasksByFile entry, so later cancel calls on those ids return at once.
         */
        private void releaseTask() {
            for (int requestId : requestIds) {
                tasksById.remove(requestId);
            }

            tasksByFile.remove(uploadInfo);
        }
    }
}
