/*
 * Fluent builder that stores the paths and limits. In start it packs them into an intent for
 * CropImageActivity under that activity's extra keys and starts it from a fragment, so the result
 * arrives in that fragment's onActivityResult.
 */
package com.netease.cc.common.widget.cropimage;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Builds the start of CropImageActivity: it reads the picture at source, fits it into
 * maxWidth x maxHeight and writes it to output. The result (request code 3) is RESULT_OK once
 * written.
 */
public class CropImageBuilder {

    public static final int REQUEST_CROP = 3;

    /**
     * Used only as the context for the intent built in start.
     */
    private final Context context;
    private String source;
    private String output;
    private int maxWidth;
    private int maxHeight;
    private int aspectRatio;

    /**
     * Private, so instances come only from of().
     */
    private CropImageBuilder(Context context) {
        this.context = context;
    }

    public static CropImageBuilder of(Context context) {
        return new CropImageBuilder(context);
    }

    public CropImageBuilder source(String path) {
        source = path;
        return this;
    }

    public CropImageBuilder output(String path) {
        output = path;
        return this;
    }

    /**
     * Zero, the default, leaves the width unlimited.
     */
    public CropImageBuilder maxWidth(int width) {
        maxWidth = width;
        return this;
    }

    public CropImageBuilder maxHeight(int height) {
        maxHeight = height;
        return this;
    }

    public CropImageBuilder aspectRatio(int ratio) {
        aspectRatio = ratio;
        return this;
    }

    public void start(Fragment fragment) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra(CropImageActivity.EXTRA_SOURCE, source);
        intent.putExtra(CropImageActivity.EXTRA_OUTPUT, output);
        intent.putExtra(CropImageActivity.EXTRA_MAX_WIDTH, maxWidth);
        intent.putExtra(CropImageActivity.EXTRA_MAX_HEIGHT, maxHeight);
        intent.putExtra(CropImageActivity.EXTRA_ASPECT_RATIO, aspectRatio);
        // Call this after all the setters; values set later do not reach this intent.
        fragment.startActivityForResult(intent, REQUEST_CROP);
    }
}
