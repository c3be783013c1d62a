package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.mining.app.zxing.view.ViewfinderView;

/**
 * The screen a CaptureHandler scans for: shows the viewfinder and takes the decoded code.
 */
public interface CaptureHost {

    Handler getHandler();

    ViewfinderView getViewFinderView();

    void drawViewfinder();

    void onDecodeResult(Result result, Bitmap barcode);
}
