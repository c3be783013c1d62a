/*
 * Stand-in for the face SDK: judges a camera frame (NV21) by the brightness of its luma plane
 * inside the coverage rectangle [left, top, right, bottom] (fractions of the frame; the whole
 * frame when none is given; mirrored left-right when mirror is set). Status codes:
 *   0 a face: light within bounds and enough contrast (features stand out from the skin),
 *   1 no face: no frame, or the region is nearly uniform,
 *   2 too dark, 3 too bright (mean luma outside bounds).
 * The bounds are [minimum mean luma, maximum mean luma, minimum luma deviation], 40, 220 and 12 by
 * default; setFaceParamsV1 replaces those it is given, in that order. The status also carries:
 * face_score (0..1, higher for more contrast and light nearer mid-grey), speed (mean luma change
 * from the previous frame, 0..1), face_landmarks (three (x, y, 0) points in frame fractions: the
 * top-left corner, centre and bottom-right corner of the pixels that stand out) and headpose
 * (yaw and pitch in degrees from how far that centre lies off the region's centre, roll 0).
 * No actions are checked: direction, orientation, faceControl and actionMode are not used.
 */
package com.netease.aoe;

import android.content.Context;

public class AIFaceSuite {

    private static final int STATUS_FACE = 0;
    private static final int STATUS_NO_FACE = 1;
    private static final int STATUS_TOO_DARK = 2;
    private static final int STATUS_TOO_BRIGHT = 3;
    private static final int SAMPLES_PER_SIDE = 64;

    private float minLuma = 40;
    private float maxLuma = 220;
    private float minDeviation = 12;
    private int[] lastSamples;

    public AIFaceSuite() {
    }

    public AIFaceSuite(Context context) {
    }

    public String getVersion() {
        return "stand-in-1.0";
    }

    public void setFaceParamsV1(float[] params) {
        if (params == null) {
            return;
        }
        if (params.length > 0) {
            minLuma = params[0];
        }
        if (params.length > 1) {
            maxLuma = params[1];
        }
        if (params.length > 2) {
            minDeviation = params[2];
        }
    }

    public FaceStatus faceDetectStatus(int direction, byte[] nv21, int width, int height, int orientation,
                                       boolean mirror, float[] coverageRect, boolean faceControl,
                                       boolean actionMode) {
        FaceStatus status = new FaceStatus();
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            status.current_face_status = STATUS_NO_FACE;
            lastSamples = null;
            return status;
        }
        float left = 0, top = 0, right = 1, bottom = 1;
        if (coverageRect != null && coverageRect.length >= 4) {
            float l = clamp(coverageRect[0]), t = clamp(coverageRect[1]);
            float r = clamp(coverageRect[2]), b = clamp(coverageRect[3]);
            if (r > l && b > t) {
                left = mirror ? 1 - r : l;
                right = mirror ? 1 - l : r;
                top = t;
                bottom = b;
            }
        }
        int x0 = (int) (left * (width - 1)), x1 = (int) (right * (width - 1));
        int y0 = (int) (top * (height - 1)), y1 = (int) (bottom * (height - 1));
        int stepX = Math.max(1, (x1 - x0 + 1) / SAMPLES_PER_SIDE);
        int stepY = Math.max(1, (y1 - y0 + 1) / SAMPLES_PER_SIDE);
        int columns = (x1 - x0) / stepX + 1, rows = (y1 - y0) / stepY + 1;
        int[] samples = new int[columns * rows];
        long sum = 0;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int luma = nv21[(y0 + row * stepY) * width + x0 + column * stepX] & 0xff;
                samples[row * columns + column] = luma;
                sum += luma;
            }
        }
        float mean = (float) sum / samples.length;
        double squares = 0;
        for (int luma : samples) {
            squares += (luma - mean) * (luma - mean);
        }
        float deviation = (float) Math.sqrt(squares / samples.length);

        if (lastSamples != null && lastSamples.length == samples.length) {
            long change = 0;
            for (int k = 0; k < samples.length; k++) {
                change += Math.abs(samples[k] - lastSamples[k]);
            }
            status.speed = change / (255f * samples.length);
        }
        lastSamples = samples;

        if (mean < minLuma) {
            status.current_face_status = STATUS_TOO_DARK;
        } else if (mean > maxLuma) {
            status.current_face_status = STATUS_TOO_BRIGHT;
        } else if (deviation < minDeviation) {
            status.current_face_status = STATUS_NO_FACE;
        } else {
            status.current_face_status = STATUS_FACE;
        }
        float contrast = Math.min(1f, deviation / (2 * Math.max(1f, minDeviation)));
        float light = Math.max(0f, 1f - Math.abs(mean - 128f) / 128f);
        status.face_score = contrast * light;

        // The pixels that stand out from the region's mean: their bounding box and centre.
        int minColumn = columns, minRow = rows, maxColumn = -1, maxRow = -1;
        long sumColumn = 0, sumRow = 0, count = 0;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (Math.abs(samples[row * columns + column] - mean) > deviation) {
                    minColumn = Math.min(minColumn, column);
                    maxColumn = Math.max(maxColumn, column);
                    minRow = Math.min(minRow, row);
                    maxRow = Math.max(maxRow, row);
                    sumColumn += column;
                    sumRow += row;
                    count++;
                }
            }
        }
        if (count > 0) {
            float centreColumn = (float) sumColumn / count, centreRow = (float) sumRow / count;
            status.face_landmarks = new float[]{
                    fractionX(x0, stepX, minColumn, width), fractionY(y0, stepY, minRow, height), 0,
                    fractionX(x0, stepX, centreColumn, width), fractionY(y0, stepY, centreRow, height), 0,
                    fractionX(x0, stepX, maxColumn, width), fractionY(y0, stepY, maxRow, height), 0};
            float yaw = (centreColumn / Math.max(1, columns - 1) - 0.5f) * 90f;
            float pitch = (centreRow / Math.max(1, rows - 1) - 0.5f) * 90f;
            status.headpose = new float[]{yaw, pitch, 0};
        }
        return status;
    }

    public void release() {
        lastSamples = null;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static float fractionX(int x0, int stepX, float column, int width) {
        return (x0 + column * stepX) / Math.max(1, width - 1);
    }

    private static float fractionY(int y0, int stepY, float row, int height) {
        return (y0 + row * stepY) / Math.max(1, height - 1);
    }
}
