/*
 * Collects the data of one face detection session and turns it into a JSON string for reporting:
 * video size, a base frame, per-action face states and per-lighting-frame face states. toJson
 * builds a map of top-level keys and fills the nested objects by calling toJson on a FrameFaceInfo
 * or FaceStatusInfo for each map entry. The two nested classes copy the values of a FaceStatus and
 * of the landmark and rectangle arrays into boxed lists when they are built, so later writes to
 * those arrays do not reach the report.
 */
package com.netease.glfacedetect.model;

import com.netease.aoe.FaceStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 人脸检测的详细信息,用于上报
 */
public class DetectionReport {
    public String time;
    public int os;
    public String osVersion;
    public String machine;
    public String version;
    public int videoWidth;
    public int videoHeight;
    public FrameFaceInfo baseImage;
    public List<String> optimalFrameNum;
    public Map<String, FaceStatusInfo> faceActionInfoList;
    public Map<String, FrameFaceInfo> faceLightingInfoList;

    /**
     * Returns the JSON text of all fields, or an empty string if building it throws; a null map or
     * a null baseImage simply omits its key.
     */
    public String toJson() {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("time", time);
            map.put("os", os);
            map.put("os_version", osVersion);
            map.put("machine", machine);
            map.put("version", version);
            map.put("video_width", videoWidth);
            map.put("video_height", videoHeight);
            map.put("optimal_frame_num", optimalFrameNum);
            if (baseImage != null) {
                // Clearing name on the shared object changes baseImage itself, so it stays null
                // after this call; removing the key afterwards keeps name out of base_image.
                baseImage.name = null;
                JSONObject object = baseImage.toJson();
                object.remove("name");
                // FrameFaceInfo.toJson omits currentFaceStatus, so face_status is added here for
                // the base image only; lighting frames never carry it.
                object.put("face_status", baseImage.currentFaceStatus);
                map.put("base_image", object);
            }

            if (faceActionInfoList != null) {
                JSONObject object = new JSONObject();
                Set<String> keys = faceActionInfoList.keySet();
                for (String name : keys) {
                    // A HashMap can hold a null key, which JSONObject.put would reject, so that
                    // entry is skipped.
                    if (name == null) {
                        continue;
                    }
                    // Each entry has its own try, so one failing entry, such as one with a null
                    // value, drops only itself and not the whole report.
                    try {
                        FaceStatusInfo info = faceActionInfoList.get(name);
                        JSONObject o = info.toJson();
                        if (o != null) {
                            object.put(name, o);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                map.put("face_action_info_list", object);
            }

            // Same handling as the action map, with FrameFaceInfo values.
            if (faceLightingInfoList != null) {
                JSONObject object = new JSONObject();
                Set<String> keys = faceLightingInfoList.keySet();
                for (String name : keys) {
                    if (name == null) {
                        continue;
                    }
                    try {
                        FrameFaceInfo info = faceLightingInfoList.get(name);
                        JSONObject o = info.toJson();
                        if (o != null) {
                            object.put(name, o);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                map.put("face_lighting_info_list", object);
            }

            JSONObject object = new JSONObject(map);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Face state for one action, built from a FaceStatus plus separate landmark and rectangle
     * arrays; toJson writes headPose, landmarks and faceRect as head_pose, face_landmarks and
     * face_rect.
     */
    public static class FaceStatusInfo {
        public List<Float> headPose;
        public List<Float> landmarks;
        public List<Float> faceRect;
        public float speed;
        public float faceScore;
        public float faceStatus;

        public JSONObject toJson() {
            Map<String, Object> map = new HashMap<>();
            map.put("head_pose", headPose);
            map.put("face_landmarks", landmarks);
            map.put("face_rect", faceRect);
            map.put("speed", speed);
            map.put("face_score", faceScore);
            map.put("face_status", faceStatus);
            JSONObject object = new JSONObject(map);
            return object;
        }

        /**
         * faceStatus must be non-null since its fields are read unconditionally; a null array
         * leaves the matching list null. For example, headpose {0.1, -0.2, 0.3} becomes the list
         * [0.1, -0.2, 0.3].
         */
        public FaceStatusInfo(FaceStatus faceStatus, float[] landmarks, float[] faceRect) {
            if (faceStatus.headpose != null) {
                this.headPose = new ArrayList<>(faceStatus.headpose.length);
                for (float f : faceStatus.headpose) {
                    this.headPose.add(f);
                }
            }
            if (landmarks != null) {
                this.landmarks = new ArrayList<>(landmarks.length);
                for (float f : landmarks) {
                    this.landmarks.add(f);
                }
            }
            if (faceRect != null) {
                this.faceRect = new ArrayList<>(faceRect.length);
                for (float f : faceRect) {
                    this.faceRect.add(f);
                }
            }
            this.speed = faceStatus.speed;
            this.faceScore = faceStatus.face_score;
            this.faceStatus = faceStatus.current_face_status;
        }
    }

    /**
     * Face state for one named frame: the fields of FaceStatusInfo plus the frame colour taken
     * from a FaceItem and a timestamp.
     */
    public static class FrameFaceInfo {
        public List<Integer> rgb;
        public List<Float> headPose;
        public List<Float> landmarks;
        public List<Float> faceRect;
        public float speed;
        public float faceScore;
        public String name;
        public long timestamp;
        public float currentFaceStatus;

        /**
         * Unlike FaceStatusInfo.toJson, this writes name, rgb and timestamp but not
         * currentFaceStatus.
         */
        public JSONObject toJson() {
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("rgb", rgb);
            map.put("head_pose", headPose);
            map.put("face_landmarks", landmarks);
            map.put("face_rect", faceRect);
            map.put("speed", speed);
            map.put("face_score", faceScore);
            map.put("timestamp", timestamp);
            JSONObject object = new JSONObject(map);
            return object;
        }

        public FrameFaceInfo(String name, FaceItem faceItem, FaceStatus faceStatus, float[] landmarks, float[] faceRect, long timestamp) {
            if (faceStatus.headpose != null) {
                this.headPose = new ArrayList<>(faceStatus.headpose.length);
                for (float f : faceStatus.headpose) {
                    this.headPose.add(f);
                }
            }
            if (landmarks != null) {
                this.landmarks = new ArrayList<>(landmarks.length);
                for (float f : landmarks) {
                    this.landmarks.add(f);
                }
            }
            if (faceRect != null) {
                this.faceRect = new ArrayList<>(faceRect.length);
                for (float f : faceRect) {
                    this.faceRect.add(f);
                }
            }
            this.speed = faceStatus.speed;
            this.faceScore = faceStatus.face_score;
            this.currentFaceStatus = faceStatus.current_face_status;
            this.name = name;
            // rgb is ordered red, green, blue: a FaceItem with red 255, green 0 and blue 128 gives
            // [255, 0, 128]; without a FaceItem, rgb stays null.
            if (faceItem != null) {
                this.rgb = new ArrayList<>(3);
                rgb.add(faceItem.red);
                rgb.add(faceItem.green);
                rgb.add(faceItem.blue);
            }
            this.timestamp = timestamp;
        }
    }
}
