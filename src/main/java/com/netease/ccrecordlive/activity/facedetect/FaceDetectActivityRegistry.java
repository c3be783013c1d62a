/*
 * Closes the face-detection screens through the app-wide ActivityStack. The result, detection and
 * SDK-entry activities are each finished by class name, result screen first, in one static call.
 */
package com.netease.ccrecordlive.activity.facedetect;

import com.netease.cc.utils.ActivityStack;
import com.netease.glfacedetect.activity.FaceDetectActivity;
import com.netease.glfacedetect.activity.FaceDetectResultActivity;
import com.netease.glfacedetect.activity.SDKEntryActivity;

public final class FaceDetectActivityRegistry {

    public static void registerActivities() {
        ActivityStack.getInstance().finishActivity(FaceDetectResultActivity.class.getName());
        ActivityStack.getInstance().finishActivity(FaceDetectActivity.class.getName());
        ActivityStack.getInstance().finishActivity(SDKEntryActivity.class.getName());
    }

}
