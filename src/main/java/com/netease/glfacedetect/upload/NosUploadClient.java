/*
 * Obtains upload tokens for NosUploader. upload builds a JSON request holding one entry (file size
 * as a string, content type and, when one can be derived, a suffix) plus a fixed usage type. It
 * posts the request asynchronously to ApiUrls.nosAwardedUrl() and turns the reply into an
 * HttpResult<NosToken> through HttpUtil.parseResult, with NosToken.parse as the parser, before
 * calling the callback. getUploadUrl fills a URL template with the token's bucket and then its
 * object name.
 */
package com.netease.glfacedetect.upload;

import android.text.TextUtils;

import com.netease.glfacedetect.http.ApiUrls;
import com.netease.glfacedetect.http.HttpUtil;
import com.netease.glfacedetect.http.result.HttpResult;
import com.netease.glfacedetect.http.result.JsonUtils;
import com.netease.glfacedetect.http.result.ResponseError;
import com.netease.glfacedetect.http.result.ResponseStatus;
import com.netease.glfacedetect.upload.nos.NosToken;
import com.netease.glfacedetect.upload.nos.NosUploader;
import com.netease.glfacedetect.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NosUploadClient extends NosUploader {

    /**
     * Overrides for content types whose subtype is not the wanted file suffix. Every other type
     * uses the part after the slash.
     */
    private static Map<String, String> MIME_SUFFIXES = new HashMap<String, String>() {
        {
            put("audio/mpeg","mp3");
        }
    };

    @Override
    public String getUploadUrl(NosToken token) {
        return String.format("https://files.example/%s/%s", token.getBucket(), token.getObjectName());
    }

    @Override
    public void upload(UploadInfo uploadInfo, TokenCallback callback) {
        // Without a callback nothing is sent. A null uploadInfo is answered at once with FAILURE
        // and a null UploadInfo.
        if(callback == null) {
            return;
        }

        if(uploadInfo == null) {
            callback.onResult(null, new HttpResult<NosToken>(ResponseStatus.FAILURE));
            return;
        }

        final JSONObject item = new JSONObject();
        JsonUtils.putString(item, "fileSize", "" + FileUtils.getFileSize(uploadInfo.getFilePath()));
        JsonUtils.putString(item, "contentType", uploadInfo.getContentType());
        String suffix = suffixFor(uploadInfo.getContentType());
        if(!TextUtils.isEmpty(suffix)) {
            JsonUtils.putString(item, "suffix", suffix);
        }

        final JSONArray requestList = new JSONArray();
        requestList.put(item);

        final JSONObject root = new JSONObject();
        JsonUtils.putObject(root, "tokenRequestList", requestList);
        JsonUtils.putString(root, "usageType", "FACE_VIDEO_UPLOAD");

        final UploadInfo fuploadInfo = uploadInfo;

        HttpUtil.postAsync(ApiUrls.nosAwardedUrl(), root.toString(), new HttpUtil.ResultCallback() {
            @Override
            public void onResult(ResponseError responseError) {
                HttpResult<NosToken> result = HttpUtil.parseResult(responseError, new HttpUtil.ResultParser() {
                    @Override
                    public NosToken parse(String data) {
                        return parseToken(data);
                    }

                    public NosToken parseToken(String data) {
                        return NosToken.parse(data);
                    }
                });

                if(callback != null) {
                    callback.onResult(fuploadInfo, result);
                }
            }
        });
    }

    /**
     * Examples: audio/mpeg gives mp3 from the table and video/mp4 gives mp4. Both text and a/b/c
     * give an empty string, because the split must yield exactly two parts, and an empty or null
     * type also gives an empty string. An empty result leaves suffix out of the request.
     */
    private String suffixFor(String contentType) {
        try {
            if(TextUtils.isEmpty(contentType)){
                return "";
            }
            if(MIME_SUFFIXES.containsKey(contentType)) {
                return MIME_SUFFIXES.get(contentType);
            }
            String[] types = contentType.split("/");
            if(types != null && types.length == 2) {
                return types[1];
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
