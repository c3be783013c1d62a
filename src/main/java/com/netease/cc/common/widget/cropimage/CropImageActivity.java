/*
 * Activity with no UI that does all its work in onCreate. crop reads the source path and the size
 * limits from the intent, shrinks the decoded bitmap to fit them and writes it as JPEG at quality
 * 90. Its boolean becomes the result code before finish.
 */
package com.netease.cc.common.widget.cropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

/**
 * The crop step of CropImageBuilder: fits the source picture into the requested size and writes
 * it to the output path as JPEG, then finishes with RESULT_OK (RESULT_CANCELED when the source
 * cannot be read or the output written).
 */
public class CropImageActivity extends Activity {

    /**
     * Keys shared with CropImageBuilder, which fills the intent.
     */
    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_OUTPUT = "crop_output";
    static final String EXTRA_MAX_WIDTH = "crop_max_width";
    static final String EXTRA_MAX_HEIGHT = "crop_max_height";
    static final String EXTRA_ASPECT_RATIO = "crop_aspect_ratio";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(crop() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean crop() {
        String source = getIntent().getStringExtra(EXTRA_SOURCE);
        String output = getIntent().getStringExtra(EXTRA_OUTPUT);
        // Zero, which is also the default when the extra is missing, means no limit in that
        // direction.
        int maxWidth = getIntent().getIntExtra(EXTRA_MAX_WIDTH, 0);
        int maxHeight = getIntent().getIntExtra(EXTRA_MAX_HEIGHT, 0);
        if (source == null || output == null) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            return false;
        }
        // The scale only ever shrinks the picture. 4000x3000 with limits of 1000 and 1000 gives
        // min(0.25, 0.333) = 0.25, so 1000x750; a picture already inside the limits is written at
        // its own size.
        float scale = 1f;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = Math.min(scale, maxWidth / (float) bitmap.getWidth());
        }
        if (maxHeight > 0 && bitmap.getHeight() > maxHeight) {
            scale = Math.min(scale, maxHeight / (float) bitmap.getHeight());
        }
        // Each side is rounded and kept at least 1 px, because createScaledBitmap needs positive
        // sizes.
        Bitmap result = scale < 1f ? Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true) : bitmap;
        // try-with-resources closes the file. If writing fails, compress returns false or throws,
        // and both give RESULT_CANCELED.
        try (FileOutputStream out = new FileOutputStream(output)) {
            return result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            return false;
        }
    }
}
