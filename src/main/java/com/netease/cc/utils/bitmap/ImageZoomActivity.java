/*
 * Shows one image full screen from the "img_url" intent extra, either as a static bitmap in a
 * SmoothImageView that can be dragged, pinched and double-tapped, or as an animated GIF decoded
 * from the disk cache. onCreate reads the origin rectangle extras, then initViews, then loadImage,
 * and the loading listener finishes setup when the image arrives. For static images all gestures
 * rebuild imageMatrix from savedMatrix, a snapshot taken at gesture start, then clamp the scale
 * and re-center. A single tap posts a delayed close that a second tap, a drag or a pinch cancels.
 * The save button copies the cached or local file into the app's images directory.
 */
package com.netease.cc.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.anim.AnimationHelper;
import com.netease.cc.common.widget.SmoothImageView;
import com.netease.cc.common.widget.gif.GifDrawable;
import com.netease.cc.common.widget.gif.GifImageView;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.InputMethodLeakFixer;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.constants.CcDirectories;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

public class ImageZoomActivity extends BaseFragmentActivity implements View.OnTouchListener {

    private String imageUrl;
    /**
     * Kept only for static images; the GIF path nulls it, which makes onBackPressed finish without
     * the exit animation and makes translateToCenter do nothing.
     */
    private Bitmap bitmap;

    /**
     * imageMatrix is what is shown; savedMatrix is the snapshot that each move event starts from,
     * so drag offsets and pinch ratios are measured from the gesture start rather than piling up
     * per event.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    PointF lastPoint = new PointF();
    PointF midPoint = new PointF();

    /**
     * Finger spacing at the moment the second pointer went down; later spacings are divided by it
     * to get the pinch ratio.
     */
    float oldDist = 1f;

    // mode
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    int mode = NONE;

    private SmoothImageView imageView;
    private GifImageView gifImageView;

    DisplayMetrics dm;

    private int locationX;
    private int locationY;
    private int width;
    private int height;
    private boolean isGif = false;
    /**
     * True when the caller passed any nonzero origin value; it enables the enter and exit
     * transforms.
     */
    private boolean hasLocation = false;
    /**
     * Set only by calculateFitScale, for a tall image that exceeds the screen in both dimensions
     * and is narrower in aspect than the screen; it makes constrainScaleAndCenter skip centering.
     */
    private boolean fitToWidth = false;// fit-to-width flag
    /**
     * Lower bound for pinch zoom and the reference point for deciding which way a double tap
     * zooms.
     */
    private float fitScale;// fit scale factor

    private Button saveButton;
    private Button closeButton;
    private View progressLayout;
    private TextView progressText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_zoom_dialog);
        locationX = getIntent().getIntExtra("locationX", 0);
        locationY = getIntent().getIntExtra("locationY", 0);
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        isGif = getIntent().getBooleanExtra("is_gif", false);

        // All four extras default to 0, so an all-zero rectangle is read as no origin.
        if (locationX != 0 || locationY != 0 || width != 0 || height != 0) {
            hasLocation = true;
        }

        initViews();
        loadImage();
    }

    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(ImageZoomActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
            progressLayout.setVisibility(View.GONE);

            bitmap = loadedImage;

            // A null result closes the viewer rather than showing an empty screen.
            if (bitmap == null) {
                finish();
                return;
            }

            if (isGif) {
                try {
                    // The GIF is decoded from the disk cache file, not from the bitmap; if that
                    // fails the trace is printed and the GIF view stays empty while the save
                    // button still appears.
                    File cacheFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                    GifDrawable gifDrawable = new GifDrawable(cacheFile);
                    gifImageView.setImageDrawable(gifDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Cleared even on success, so GIF mode never takes the animated exit in
                    // onBackPressed.
                    bitmap = null;
                }
            } else {
                // Order matters: both calls postScale onto imageMatrix. Example on a 1080x1920
                // screen with a 540x800 image: fitScale becomes 1920/800 = 2.4, but no shrink is
                // applied because it is not below 1; fillScreen takes min(1080/540, 1920/800) = 2,
                // so the image becomes 1080x1600; centering then shifts it down by (1920-1600)/2 =
                // 160.
                calculateFitScale();
                fillScreen();
                imageView.setImageBitmap(bitmap);
                if (hasLocation) {
                    // Starts the enter animation from the origin rectangle given to
                    // setOriginalInfo in initViews.
                    imageView.transformIn();
                }
                // mode is still NONE here, so only centering can apply, and it is skipped for
                // fit-to-width images.
                constrainScaleAndCenter();
                imageView.setImageMatrix(imageMatrix);
            }

            saveButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            Toast.makeText(ImageZoomActivity.this, "取消图片加载", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }
    };

    private ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // Integer percentage of bytes received, for example current 300 and total 1200 give
            // "25%".
            progressText.setText((int) (current / (total * 1.0F) * 100.0F) + "%");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // free the memory firstly!
        if (loadingListener != null) {
            loadingListener = null;
        }

        if (progressListener != null) {
            progressListener = null;
        }

        // Drops any pending single-tap close so it cannot call onBackPressed after destruction.
        handler.removeCallbacks(backPressRunnable);
        InputMethodLeakFixer.fixInputMethodManagerLeak(this);
    }

    private void initViews() {
        // Screen size in dm is the reference for every fit, scale and centering calculation below.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        imageView = (SmoothImageView) findViewById(R.id.imagezoomdialog_image);
        gifImageView = (GifImageView) findViewById(R.id.img_gif_pic);
        // In GIF mode there are no gestures; a tap anywhere on the black, faded-in root view
        // closes the viewer.
        if (isGif) {
            View zoomLayout = findViewById(R.id.root_view);
            imageView.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            zoomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    BehaviorLog.logClick("com/netease/cc/utils/bitmap/ImageZoomActivity",
                            "onClick", "140", v);
                }
            });
            zoomLayout.setBackgroundColor(0xFF000000);
            AnimationHelper.fadeIn(zoomLayout, 400L, 0L);
        } else {
            // Only the static view receives touches, which drive the matrix logic in onTouch.
            imageView.setOnTouchListener(this);
            if (hasLocation) {
                imageView.setOriginalInfo(width, height, locationX, locationY);
            }
        }

        progressLayout = findViewById(R.id.progress_layout);
        progressText = (TextView) findViewById(R.id.txt_progress);

        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUrl != null) {
                    File targetFile = null;
                    // A local file URL is used directly after removing the prefix; any other URL
                    // is looked up in the loader's disk cache.
                    if (imageUrl.startsWith("file://")) {
                        targetFile = new File(imageUrl.replace("file://", ""));
                    } else {
                        targetFile = ImageLoader.getInstance().getDiskCache().get(imageUrl);
                    }

                    if (targetFile == null || !targetFile.exists()) {
                        Toast.makeText(ImageZoomActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // The extension comes from the file, not the URL, and the name is the
                        // current time in milliseconds, for example 1700000000000.jpg.
                        String fileExt = BitmapUtils.getImageExtensionFromFile(targetFile);
                        String imageDirPath = CcDirectories.ROOT_DIR + "/images";
                        File imageDir = new File(imageDirPath);
                        if (!imageDir.exists()) {
                            // mkdir creates only the last directory level, so the root directory
                            // is expected to exist already.
                            imageDir.mkdir();
                        }
                        String destFilePath = imageDirPath + "/" + System.currentTimeMillis() + "." + fileExt;
                        if (BitmapUtils.copyFileAndScan(ImageZoomActivity.this, targetFile.getAbsolutePath(), destFilePath)) {
                            Toast.makeText(ImageZoomActivity.this, "图片已保存至" + destFilePath, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ImageZoomActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                BehaviorLog.logClick("com/netease/cc/utils/bitmap/ImageZoomActivity",
                        "onClick", "159", v);
            }
        });

        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                BehaviorLog.logClick("com/netease/cc/utils/bitmap/ImageZoomActivity",
                        "onClick", "191", v);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The animated exit is used only for a static image opened with an origin; status 2 from
        // the transform listener ends the activity, and the buttons are hidden while the image
        // animates back.
        if (hasLocation && bitmap != null) {
            imageView.setOnTransformListener(new SmoothImageView.TransformListener() {
                @Override
                public void onTransformComplete(int status) {
                    // finish once the exit transform reports state 2
                    if (status == 2) {
                        ImageZoomActivity.this.finish();
                    }
                }
            });

            imageView.transformOut();
            saveButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.isFinishing()) {
            // Suppresses the default closing transition so only the image's own transform is seen.
            overridePendingTransition(0, 0);
        }
    }

    private void loadImage() {
        imageUrl = getIntent().getStringExtra("img_url");
        if (StringUtils.isEmpty(imageUrl)) {
            return;
        }

        // The progress overlay appears only when the image must be downloaded, not when it is
        // already in the disk cache.
        if (ImageLoader.getInstance().getDiskCache().get(imageUrl) == null) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        if (isGif) {
            if (gifImageView != null) {
                // GIFs always load with caching on because onLoadingComplete reads the file back
                // from the disk cache.
                BitmapLoader.displayScaled(true, imageUrl, gifImageView, loadingListener, progressListener);
            }
        } else {
            if (imageView != null) {
                // The "cache" extra defaults to true for static images.
                BitmapLoader.displayUnscaled(getIntent().getBooleanExtra("cache", true),
                        imageUrl, imageView, loadingListener, progressListener);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;

        // Masking strips the pointer index bits so secondary pointer events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // save current matrix
                savedMatrix.set(imageMatrix);
                lastPoint.set(event.getX(), event.getY());
                mode = DRAG;

                // A double tap means this down comes within 200 ms and 100 px of the previous up;
                // it cancels the pending close and returns before a new close is posted.
                if (lastUpEvent != null && lastDownEvent != null) {
                    if (isDoubleTap(lastUpEvent, event)) {
                        // record double tap
                        isDoubleTap = true;

                        // cancel back press
                        handler.removeCallbacks(backPressRunnable);

                        // double tap zoom
                        doubleTapZoom(event);
                        return true;
                    } else {
                        isDoubleTap = false;
                    }
                }

                // A single tap schedules a close in 300 ms; a second tap, a drag of 100 px or
                // more, or a pinch removes it before it runs.
                if (event.getPointerCount() == 1 && !isDoubleTap) {
                    // post back press
                    handler.postDelayed(backPressRunnable, 300);
                }

                // save last down event
                lastDownEvent = MotionEvent.obtain(event);

                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                mode = NONE;
                isDoubleTap = false;

                // save last up event
                lastUpEvent = MotionEvent.obtain(event);

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // A pinch starts only when the fingers are more than 10 px apart; otherwise the
                // mode set on the first down stays in effect.
                if (oldDist > 10f) {
                    savedMatrix.set(imageMatrix);
                    midPoint(midPoint, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) { // touch displacement

                    // transform matrix
                    imageMatrix.set(savedMatrix);
                    // Offset from the down point is applied to the snapshot, so moving 50 px right
                    // shifts the image 50 px from where it started.
                    imageMatrix.postTranslate(event.getX() - lastPoint.x,
                            event.getY() - lastPoint.y); // MOVE

                    if (!isNear((int) lastPoint.x, (int) lastPoint.y,
                            (int) event.getX(), (int) event.getY())) {// move distance exceeds threshold, cancel backPressRunnable run
                        handler.removeCallbacks(backPressRunnable);
                    }
                } else if (mode == ZOOM) { // pinch to zoom
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Ratio of current to initial spacing, for example 200 px to 300 px gives
                        // 1.5, applied around the midpoint captured at pointer down.
                        float scale = newDist / oldDist;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y); // zoom
                    }

                    handler.removeCallbacks(backPressRunnable);
                }

                break;
        }

        view.setImageMatrix(imageMatrix);
        // Every touch event ends with scale clamping and centering, so the image cannot be dragged
        // away from the screen edges.
        constrainScale();
        return true;
    }

    /**
     * Constrain scale
     */
    private void constrainScale() {

        // In ZOOM mode, dropping below fitScale resets the matrix to a plain fitScale scale with
        // no translation, and exceeding 10x reverts to the gesture-start snapshot; centering then
        // runs in every mode.
        float matrixV[] = new float[9];
        imageMatrix.getValues(matrixV);

        if (mode == ZOOM) {
            // minimum scale
            if (matrixV[Matrix.MSCALE_X] < fitScale) {// fitScale : initial fit scale factor

                imageMatrix.setScale(fitScale, fitScale);
            }
            if (matrixV[Matrix.MSCALE_X] > 10f) {// maximum scale limit
                imageMatrix.set(savedMatrix);
            }
        }

        centerImage();

    }

    private MotionEvent lastUpEvent;
    private MotionEvent lastDownEvent;
    private boolean isDoubleTap = false;

    private boolean isDoubleTap(MotionEvent upEvent, MotionEvent downEvent) {
        // Compares the previous up with the new down: more than 200 ms apart is never a double
        // tap, whatever the distance.
        if (downEvent.getEventTime() - upEvent.getEventTime() > 200) {
            return false;
        }

        return isNear((int) upEvent.getX(), (int) upEvent.getY(), (int) downEvent.getX(), (int) downEvent.getY());
    }

    /**
     * Double-tap zoom
     *
     * @param motionEvent event
     */
    private void doubleTapZoom(MotionEvent motionEvent) {
        // Doubles the scale unless it is already neither 1 nor at or below fitScale, in which case
        // it halves it. Example with fitScale 0.5: 0.5 becomes 1, 1 becomes 2, and 2 becomes 1
        // again.
        float currentScale = getCurrentScale();

        float targetScale = 2f;
        // zoom back out when the image is already enlarged beyond the fit scale
        if ((currentScale != 1f) && (currentScale > fitScale)) {
            targetScale = 0.5f;
        }

        // zoom based on double-tap point
        imageMatrix.set(savedMatrix);
        imageMatrix.postScale(targetScale, targetScale, motionEvent.getX(), motionEvent.getY());

        // refresh with new matrix
        imageView.setImageMatrix(imageMatrix);
        savedMatrix.set(imageMatrix);

        // mode is DRAG at this point, so the scale limits are not applied and only centering runs.
        constrainScale();

    }

    private float getCurrentScale() {
        float matrixV[] = new float[9];
        imageMatrix.getValues(matrixV);

        // scale factor
        return matrixV[Matrix.MSCALE_X];
    }

    /**
     * Same scale clamping as constrainScale, but centering is skipped for fit-to-width images; it
     * runs once after loading, when mode is NONE.
     */
    private void constrainScaleAndCenter() {
        float matrixV[] = new float[9];
        imageMatrix.getValues(matrixV);

        if (mode == ZOOM) {
            // minimum scale
            if (matrixV[Matrix.MSCALE_X] < fitScale) {// fitScale : initial fit scale factor
                imageMatrix.setScale(fitScale, fitScale);
            }
            if (matrixV[Matrix.MSCALE_X] > 10f) {// maximum scale limit
                imageMatrix.set(savedMatrix);
            }
        }

        if (!fitToWidth) {
            centerImage();
        }

    }

    /**
     * Compute initial fit scale factor
     */
    private void calculateFitScale() {
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        // 竖图
        if (imageWidth < imageHeight) {
            if (imageWidth >= dm.widthPixels && imageHeight >= dm.heightPixels) {// 超宽高
                if ((float) imageWidth / imageHeight < (float) dm.widthPixels / dm.heightPixels) {
                    fitScale = (float)dm.widthPixels / imageWidth;
                    fitToWidth = true;
                    imageMatrix.postTranslate(0, 0);
                } else {
                    fitScale = (float) dm.widthPixels / imageWidth;
                }
            } else {
                // A tall image smaller than the screen in either dimension fits by height; wide or
                // square images fit by width.
                fitScale = (float) dm.heightPixels / imageHeight;
            }
        } else {// 横图，按屏幕宽度计算
            fitScale = (float) dm.widthPixels / imageWidth;
        }

        // zoom
        if (fitScale < 1.0) {
            // The fit scale is applied only when it shrinks the image, for example 0.5 for a
            // 2160-pixel-wide image on a 1080-pixel-wide screen.
            imageMatrix.postScale(fitScale, fitScale);
        }
    }

    /**
     * Compute initial scale factor to fit the screen
     */
    private void fillScreen() {
        // Each axis gets the enlargement needed to reach the screen if it is smaller, otherwise 1;
        // the smaller of the two is applied, so any side already at least screen size prevents
        // enlargement.
        float widthMinScale = (bitmap.getWidth() < dm.widthPixels) ? ((float) dm.widthPixels / (float) bitmap.getWidth())
                : 1f;
        float heightMinScale = (bitmap.getHeight() < dm.heightPixels) ? ((float) dm.heightPixels / (float) bitmap
                .getHeight()) : 1f;

        float minScale = ((widthMinScale < heightMinScale) ? widthMinScale : heightMinScale);

        imageMatrix.postScale(minScale, minScale);
    }

    private void centerImage() {
        translateToCenter(true, true);
    }

    /**
     * Translate image back to center
     *
     * @param horizontal If true, horizontal center is computed
     * @param vertical   If true, vertical center is computed
     */
    protected void translateToCenter(boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return;
        }

        Matrix m = new Matrix();
        m.set(imageMatrix);
        // The bitmap bounds are mapped through the current matrix to get the on-screen rectangle.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;

        if (vertical) {// 竖直方向

            int screenHeight = dm.heightPixels;
            // A dimension shorter than the screen is centered; a longer one is moved only to close
            // a gap at the top or bottom edge, with the bottom aligned to the view's height.
            if (height < screenHeight) {// 高度小于屏幕，居中
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {// 上方有空白
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {// 下方有空白
                deltaY = imageView.getHeight() - rect.bottom;
            }
        }

        if (horizontal) {// 水平方向

            int screenWidth = dm.widthPixels;
            // Same rule horizontally: center if narrower than the screen, otherwise close a gap on
            // the left or right edge.
            if (width < screenWidth) {// 宽度小于屏幕，居中
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {// 左边有空白
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {// 右边有空白
                deltaX = screenWidth - rect.right;
            }
        }

        imageMatrix.postTranslate(deltaX, deltaY); // transform

    }

    /**
     * Compute spacing between two pointers
     *
     * @param event Event
     */
    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1; only called when at least two pointers
        // are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Compute middle point between two pointers
     *
     * @param point receives the middle point
     * @param event Event
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Average of the first two pointers, used as the pinch pivot.
        point.set(x / 2, y / 2);
    }

    private boolean isNear(int x1, int y1, int x2, int y2) {
        int distanceX = x1 - x2;
        int distanceY = y1 - y2;
        // Integer squared distance under 10000, so points less than 100 px apart count as near.
        return (distanceX * distanceX + distanceY * distanceY) < (100 * 100);
    }

    /**
     * The Handler binds to the thread that creates the activity; backPressRunnable is the delayed
     * single-tap close that onTouch posts and cancels.
     */
    private Handler handler = new Handler();
    private Runnable backPressRunnable = new Runnable() {
        @Override
        public void run() {
            onBackPressed();
        }
    };
}
