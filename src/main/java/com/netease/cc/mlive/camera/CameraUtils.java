/*
 * Static helpers for an android.hardware.Camera that choose preview and picture sizes from the
 * lists its current parameters report, switch the flash between torch and off, and map a facing
 * flag and orientation code to a rotation in degrees. Nothing is cached: each size helper calls
 * getParameters() again, and findPreviewSize is built from previewSizeSupported and
 * getLargePreviewSize.
 */
package com.netease.cc.mlive.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {
    private static final String TAG = "CameraUtils";

    // 开启闪光灯
    public static void enableFlashLight(Camera cameraDevice, boolean isFlash)
    {
        // A null camera or null parameters leave the device untouched.
        if (null == cameraDevice) {
            return;
        }
        Camera.Parameters camParams = cameraDevice.getParameters();
        if (null == camParams) {
            return;
        }
        List<String> flashModes = camParams.getSupportedFlashModes();
        // With isFlash false or no listed modes nothing changes. With true the call toggles: torch
        // is set when it is supported and not already active, otherwise off is set when it is
        // supported and not already off, so calling again with true while torch is on turns the
        // light off.
        if (null != flashModes &&  flashModes.size() > 0 && isFlash)
        {
            // 开启闪光灯
            if (!camParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH) && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
            {
                camParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cameraDevice.setParameters(camParams);
            }
            else if (!camParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF) && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF))
            {
                camParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                cameraDevice.setParameters(camParams);
            }
        }
    }

    public static Camera.Size findBestPreviewSize(Camera camera, int srcWidth, int srcHeight)
    {
        // An exact match returns at once; otherwise the smallest aspect-ratio gap wins, and equal
        // gaps go to the smaller height difference. For a 1280x720 request (ratio 1.78), 1920x1080
        // (gap 0) beats 960x720 (gap about 0.44).
        float fSRCRatio = (float) srcWidth / (float) srcHeight;
        float fDstRatio = 100.0f;
        int hdiff = Integer.MAX_VALUE;

        Camera.Size optimalSize = null;

        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

        for (Camera.Size size : sizes)
        {
            if (size.width == srcWidth && size.height == srcHeight)
                return size;

            float fCurRatio = (float) size.width / (float) size.height;

            float fCurWRatio = Math.abs(fCurRatio - fSRCRatio);
            int hdiff2 = Math.abs(size.height - srcHeight);

            // h 越小越好
            if (fCurWRatio < fDstRatio || (fCurWRatio == fDstRatio && hdiff2 < hdiff))
            {
                fDstRatio = fCurWRatio;
                hdiff = hdiff2;
                optimalSize = size;
            }
        }

        // When nothing was chosen, as with an empty list, a Size holding the requested dimensions
        // is built instead.
        if(null == optimalSize && camera != null)
        {
            optimalSize = camera.new Size(srcWidth, srcHeight);
        }
        return optimalSize;
    }

    public static Camera.Size getLargePictureSize(Camera camera) {
        Camera.Size optimalSize = null;
        if(camera != null)
        {
            List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
            // The first listed size is kept whatever its shape. A later one replaces it only if it
            // is wider and its height/width ratio lies strictly between 0.5 and 0.6, so 1920x1080
            // (0.5625) qualifies and 1600x1200 (0.75) does not.
            optimalSize = sizes.get(0);

            for(int i = 1 ; i < sizes.size(); i ++)
            {
                float pRatio = (float)sizes.get(i).height / (float)sizes.get(i).width;
                if(optimalSize.width < sizes.get(i).width && pRatio < 0.6f && pRatio > 0.5f)
                {
                    optimalSize = sizes.get(i);
                }
            }
        }
        return optimalSize;
    }

    public static Camera.Size getLargePreviewSize(Camera camera) {
        Camera.Size optimalSize = null;
        if(camera != null)
        {
            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            // Picks the widest size by width alone; when two sizes are equally wide, the earlier
            // one stays.
            optimalSize = sizes.get(0);

            for(int i = 1 ; i < sizes.size(); i ++)
            {
                if(optimalSize.width < sizes.get(i).width )
                {
                    optimalSize = sizes.get(i);
                }
            }
        }
        return optimalSize;
    }

    public static Camera.Size findPreviewSize(Camera camera, int width, int height)
    {
        Camera.Size optimalSize = null;
        // The requested size is used when the camera lists it exactly, otherwise the widest
        // preview size; a null camera gives null on both paths.
        if(!previewSizeSupported(camera, width, height))
        {
            optimalSize = getLargePreviewSize(camera);
        }
        else if(null != camera){
            optimalSize = camera.new Size(width, height);
        }
        return optimalSize;
    }

    private static boolean previewSizeSupported(Camera camera, int width, int height) {
        // Rejects a null camera or non-positive dimensions before the camera is queried.
        if(null == camera || width <= 0 || height <= 0)
            return false;
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        for(Camera.Size size : sizes)
        {
            if(size.width ==width && size.height == height)
                return true;
        }
        return false;
    }

    public static boolean pictureSizeSupported(Camera camera, int width, int height) {
        if(null == camera || width <= 0 || height <= 0)
            return false;
        List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
        for(Camera.Size size : sizes)
        {
            if(size.width ==width && size.height == height)
                return true;
        }
        return false;
    }

    public static int getRotate(boolean frontCamera, int orientation) {
        // Orientation 0 gives 270 for the front camera and 90 for the back; orientation 1 gives
        // 180 and 0. Any other value keeps the defaults, which equal the orientation-0 results.
        int rotate = frontCamera ? 270 : 90;
        if(frontCamera)
        {
            if(orientation == 0)
            {
                rotate = 270;
            }
            else if(orientation == 1)
            {
                rotate = 180;
            }
        }else {
            if (orientation == 0) {
                rotate = 90;
            }
            else if (orientation == 1) {
                rotate = 0;
            }
        }
        return rotate;
    }
}
