/*
 * Displays or loads images through the shared ImageLoader singleton, choosing between bundled
 * drawables and network URLs. A name that starts with "http" is used as a full URL. Otherwise an
 * imgSuffix of 0 or 1 maps an all-digit name to a face_ drawable, and 2 joins the name to a URL
 * prefix. loadImage merges requests for the same URL through the static pendingLoads map, so one
 * fetch serves every waiting listener. getBitmapByType returns a bitmap at once from the disk
 * cache or a fallback drawable, while the display methods build DisplayImageOptions per call and
 * hand off to the loader.
 */
package com.netease.cc.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 统一处理图片加载相关
 * 并且使用三级缓存机制（内存、文件、网络）
 */

public class BitmapLoader {

    /**
     * Keyed by URL. An entry lives from the first loadImage request for that URL until the loader
     * reports completion, failure or cancellation, and it collects every listener that asked in
     * the meantime. The result callbacks remove the entry, so a later request for the same URL
     * starts a new fetch.
     */
    private static Map<String, PendingLoad> pendingLoads = new HashMap<String, PendingLoad>();

    /**
     * Options used only by displayWithDefaults: default_icon for empty or failed URIs, both caches
     * on, EXIF orientation honoured, and RGB_565 decoding at two bytes per pixel instead of four.
     */
    private static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_icon)
                .showImageOnFail(R.drawable.default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(DefaultConfigurationFactory.createBitmapDisplayer())
                .build();

    private static Random random = new Random();
    /**
     * Eleven bundled cover backgrounds that randomCoverResId picks from.
     */
    private static int[] defaultCovers = new int[]
            {
                    R.drawable.bg_default_cover_1,
                    R.drawable.bg_default_cover_2,
                    R.drawable.bg_default_cover_3,
                    R.drawable.bg_default_cover_4,
                    R.drawable.bg_default_cover_5,
                    R.drawable.bg_default_cover_6,
                    R.drawable.bg_default_cover_7,
                    R.drawable.bg_default_cover_8,
                    R.drawable.bg_default_cover_9,
                    R.drawable.bg_default_cover_10,
                    R.drawable.bg_default_cover_11
            };

    public static int randomCoverResId() {
        // nextInt(length) yields 0 to length-1, so with eleven entries the index is 0..10 and
        // always in range; adding a drawable here widens the pick with no other change.
        int randomIndex = random.nextInt(defaultCovers.length);
        return defaultCovers[randomIndex];
    }

    /**
     * One in-flight fetch: its URL and the listeners waiting on it, in the order they asked.
     */
    private static class PendingLoad {

        String url;
        ArrayList<ImageLoadingListener> callbacks;

        PendingLoad(String url) {
            this.callbacks = new ArrayList<ImageLoadingListener>();
            this.url = url;
        }

        void addCallback(ImageLoadingListener callback) {
            callbacks.add(callback);
        }
    }

    /**
     * Takes the entry out of the map before notifying, then calls each listener with the bitmap.
     * Listeners get an empty URI and a null view, so they can rely only on the bitmap. An entry
     * for url must exist; requestPendingLoad stores it before the fetch starts.
     */
    private static void completePendingLoad(String url, Bitmap bm) {
        PendingLoad load = pendingLoads.remove(url);
        ArrayList<ImageLoadingListener> callbacks = load.callbacks;
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onLoadingComplete("", null, bm);
        }
        callbacks.clear();
    }


    /**
     * Loads a bitmap with no view; concurrent calls for the same URL share one fetch.
     */
    public static void loadImage(String imgURL, ImageLoadingListener callback) {
        requestPendingLoad(imgURL, callback);
    }


    private static void requestPendingLoad(String imgURL, final ImageLoadingListener callback) {

        final String url = imgURL;
        // Example: calls A then B for one URL before it finishes. A finds no entry, creates it and
        // starts the fetch. B finds A's entry here and is only appended, and both receive the one
        // result.
        PendingLoad load = pendingLoads.get(url);
        if (load == null) {
            load = new PendingLoad(url);
            load.addCallback(callback);
            // Stored before the fetch starts so the result callbacks below can find and remove the
            // entry by URL.
            pendingLoads.put(url, load);

            // Completion, failure and cancellation are forwarded to the queued callbacks.
            ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    BitmapLoader.completePendingLoad(url, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Removing the entry lets the next request for this URL start a fresh fetch
                    // rather than wait on a finished one.
                    PendingLoad failed = pendingLoads.remove(url);
                    for (ImageLoadingListener cb : failed.callbacks) {
                        cb.onLoadingFailed("", null, failReason);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    PendingLoad cancelled = pendingLoads.remove(url);
                    for (ImageLoadingListener cb : cancelled.callbacks) {
                        cb.onLoadingCancelled("", null);
                    }
                }
            });
        } else {
            load.addCallback(callback);
        }
    }


    /**
     * Synchronous counterpart of displayWithListener. Example: imgName "12" with imgSuffix 0
     * decodes the drawable named face_12 if it exists, otherwise default_icon. imgName "a.png"
     * with imgSuffix 2 decodes the disk-cached copy of urlPrefix + "a.png", otherwise drawRes. A
     * non-http name with any other imgSuffix returns null.
     */
    public static Bitmap getBitmapByType(Context context, String urlPrefix, String imgName, int imgSuffix, int drawRes) {

        Bitmap bitmap = null;
        //如果imgUrl以http开头，表示该url是完整网络地址
        if (StringUtils.isNotEmpty(imgName) && imgName.startsWith("http")) {
            bitmap = decodeCachedOrDefault(context, bitmap, urlPrefix, imgName, drawRes);
        } else if (imgSuffix == 0 || imgSuffix == 1) {
            int resId = -1;
            // Only all-digit names map to a face_ drawable; getDrawableResId yields -1 when no
            // such field exists, which falls through to default_icon.
            if (StringUtils.isNotEmpty(imgName) && StringUtils.isNumeric(imgName)) {
                resId = getDrawableResId("face_" + imgName);
            }
            if (resId == -1) {
                resId = R.drawable.default_icon;
            }
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        } else if (imgSuffix == 2) {
            bitmap = decodeCachedOrDefault(context, bitmap, urlPrefix, imgName, drawRes);
        }
        return bitmap;
    }


    /**
     * Reads only the disk cache and never the network, so an image not fetched before falls back
     * to drawRes, or to default_icon when drawRes is -1. A cache file that decodeFile cannot
     * decode returns null and takes the same fallback.
     */
    private static Bitmap decodeCachedOrDefault(Context context, Bitmap bitmap, String urlPrefix, String imgName, int drawRes) {
        if (StringUtils.isNotEmpty(imgName)) {
            //如果imgUrl以http开头，表示该url是完整网络地址
            String imgUrl = imgName;
            if (!imgName.startsWith("http")) {
                imgUrl = urlPrefix + imgName;
            }

            // The disk cache is keyed by the full URL, so the prefix has to be joined exactly as
            // when the image was displayed or the lookup misses.
            File cacheFile = ImageLoader.getInstance().getDiskCache().get(imgUrl);
            if (null != cacheFile) {
                bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            }
        }
        if (null == bitmap) {
            drawRes = drawRes == -1 ? R.drawable.default_icon : drawRes;
            bitmap = BitmapFactory.decodeResource(context.getResources(), drawRes);
        }
        return bitmap;
    }

    public static void displayImage(Context context, ImageView imageView, String urlPrefix, String imgURL, int imgSuffix) {
        displayWithListener(context, imageView, urlPrefix, imgURL, imgSuffix, null);
    }

    /**
     * Names that do not start with "http" are resolved against ServerUrls.portraitUrl.
     */
    public static void displayConstantImage(Context context, ImageView imageView, String imgURL, int imgSuffix) {
        displayImage(context, imageView, ServerUrls.portraitUrl, imgURL, imgSuffix);
    }

    /**
     * Same branching as getBitmapByType, but URL images load asynchronously. In the face branch
     * the view is set at once, and the listener, if given, gets a newly decoded bitmap of that
     * resource. A non-http name with any other imgSuffix leaves the view unchanged and never calls
     * the listener.
     */
    private static void displayWithListener(Context context, ImageView imageView, String urlPrefix, String imgName, int imgSuffix, ImageLoadingListener callback) {
        //如果imgUrl以http开头，表示该url是完整网络地址
        if (StringUtils.isNotEmpty(imgName) && imgName.startsWith("http")) {
            displayUrl(imageView, urlPrefix, imgName, callback);
        } else if (imgSuffix == 0 || imgSuffix == 1) {
            int resId = -1;
            if (StringUtils.isNotEmpty(imgName) && StringUtils.isNumeric(imgName)) {
                resId = getDrawableResId("face_" + imgName);
            }
            if (resId == -1) {
                resId = R.drawable.default_icon;
            }
            imageView.setImageResource(resId);
            if (null != callback) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                callback.onLoadingComplete(imgName, imageView, bitmap);
            }
        } else if (imgSuffix == 2) {
            displayUrl(imageView, urlPrefix, imgName, callback);
        }
    }

    /**
     * Does nothing when imgName is empty or the view is null; otherwise uses default_icon for
     * loading and failure, with no rounding.
     */
    private static void displayUrl(ImageView image, String urlPrefix, String imgName, ImageLoadingListener callback) {
        if (StringUtils.isNotEmpty(imgName)) {
            //如果imgUrl以http开头，表示该url是完整网络地址
            String imgUrl = imgName;
            if (!imgName.startsWith("http")) {
                imgUrl = urlPrefix + imgName;
            }
            if (null != image) {
                displayResourceImage(imgUrl, image, R.drawable.default_icon, R.drawable.default_icon, 0, callback);
            }

        }
    }

    /**
     * An id of 0 or less means no drawable for that state. Ids are resolved through the view's own
     * context.
     */
    public static void displayResourceImage(String url, ImageView imageView, int loadingId, int errorId, int cornerRadius, ImageLoadingListener callback) {
        if (null == imageView) {
            return;
        }

        Context context = imageView.getContext();
        Drawable loadingDrawable = loadingId > 0 ? context.getResources().getDrawable(loadingId) : null;
        Drawable errorDrawable = errorId > 0 ? context.getResources().getDrawable(errorId) : null;
        displayWithDrawables(url, imageView, loadingDrawable, errorDrawable, cornerRadius, callback);

    }

    /**
     * Both caches are always on. When cornerRadius is above 0 and no listener is given, one is
     * created that draws failDrawable through the rounded displayer when loading starts and on
     * failure, and draws the loaded bitmap the same way on success. A caller-supplied listener is
     * used as given, and no such listener is created.
     */
    public static void displayWithDrawables(String url, final ImageView imageView, Drawable loadingDrawable, final Drawable failDrawable, int cornerRadius, ImageLoadingListener callback) {

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingDrawable)
                .showImageForEmptyUri(failDrawable)
                .showImageOnFail(failDrawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
        if (cornerRadius > 0) {
            final RoundedBitmapDisplayer displayer = new RoundedBitmapDisplayer(cornerRadius);
            builder.displayer(displayer);
            if (null == callback) {
                callback = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // failDrawable is rendered to a bitmap and shown rounded as soon as
                        // loading starts.
                        applyDrawable(imageView, failDrawable);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (null == bitmap) {
                            applyDrawable(imageView, failDrawable);
                        } else {
                            applyBitmap(imageView, bitmap);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        applyDrawable(imageView, failDrawable);
                    }


                    private void applyDrawable(ImageView view, Drawable drawable) {
                        Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
                        applyBitmap(view, bitmap);
                    }

                    private void applyBitmap(ImageView view, Bitmap bitmap) {
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // LoadedFrom only tells the displayer where the bitmap came from;
                        // MEMORY_CACHE is passed for every bitmap here, including the placeholder.
                        displayer.display(bitmap, new ImageViewAware(view), LoadedFrom.MEMORY_CACHE);
                    }

                };
            }
        }
        DisplayImageOptions options = builder.build();

        ImageLoader.getInstance().displayImage(url, imageView, options, callback);
    }


    public static void displayWithDefaults(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, defaultOptions, null);
    }

    /**
     * IN_SAMPLE_INT decodes the image reduced by a whole-number factor. The one memoryCache flag
     * switches memory caching, disk caching and EXIF handling together.
     */
    public static void displayScaled(boolean memoryCache, String url, ImageView imageView, ImageLoadingListener listener, ImageLoadingProgressListener progress) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheInMemory(memoryCache)
                .cacheOnDisk(memoryCache)
                .considerExifParams(memoryCache)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options, listener, progress);
    }

    /**
     * Delivers the bitmap only to the listener. Unlike loadImage, concurrent calls for the same
     * URL are not merged.
     */
    public static void loadBitmap(String url, ImageLoadingListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(DefaultConfigurationFactory.createBitmapDisplayer()).build();
        ImageLoader.getInstance().loadImage(url, options, listener);
    }

    /**
     * One resource serves as the loading, empty-URI and failure image.
     */
    public static void displayWithResource(String url, ImageView imageView, int drawableRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(drawableRes)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(drawableRes)
                .showImageOnFail(drawableRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options, null);
    }

    /**
     * ImageScaleType.NONE decodes at full size, so large images take more memory than with
     * displayScaled.
     */
    public static void displayUnscaled(boolean memoryCache, String url, ImageView imageView, ImageLoadingListener listener, ImageLoadingProgressListener progress) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheInMemory(memoryCache)
                .cacheOnDisk(memoryCache)
                .considerExifParams(memoryCache)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options, listener, progress);
    }

    /*
        * 根据drawable对应名称获取对应的resourceId
        * name是R.drawable类名中的相应的drawable名称，不包含后缀
        */
    public static int getDrawableResId(String name) {
        // Reads the static field of that name on R.drawable by reflection and parses its value. A
        // missing name throws, which is logged and returns -1. Example: "face_12" returns that
        // drawable's id if it is declared, otherwise -1.
        int iRet = -1;
        try {
            Field field = R.drawable.class.getDeclaredField(name);
            iRet = Integer.parseInt(field.get(R.drawable.class).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getDrawableResId", "getDrawableResId ==> get Drawable ResId : " + e.getMessage(), true);
        }

        return iRet;
    }

}
