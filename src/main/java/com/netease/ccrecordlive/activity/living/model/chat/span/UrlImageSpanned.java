/*
 * Chat message text whose placeholder ranges are filled with images once they load. Callers queue
 * UrlImage entries with addUrlImage, then call download, which binds the text to a TextView,
 * starts one BitmapLoader request per queued image and clears the queue. Each load callback sizes
 * a drawable by image type, and downloadComplete wraps it in an UpperImageSpan or
 * VerticalImageSpan over the image's start..end range. The callback then rebinds the text if the
 * view still shows this object and notifies the adapter. A posted line-count check adds extra line
 * spacing to VerticalImageSpans when the text wraps.
 */
package com.netease.ccrecordlive.activity.living.model.chat.span;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.model.chat.UrlImage;
import com.netease.ccrecordlive.application.AppContext;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UrlImageSpanned extends SerializableSpannableString implements Serializable {

    /**
     * Pending images; download requests each one and then removes it, so a later download call
     * does not request it again.
     */
    public List<UrlImage> images         = Collections.synchronizedList(new ArrayList<UrlImage>());
    public TextView       textView;
    /**
     * Changed only by type 5 loads: LOAD_SUCCESS on load, LOAD_FAIL on failure.
     */
    public int            customFaceLoadState = LOADING;

    public static final int LOADING      = 0;
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAIL    = 2;

    /**
     * Line count from the last measurement; 0 means not yet measured, and downloadComplete resets
     * it so the next download measures again.
     */
    private int count = 0;

    public UrlImageSpanned(CharSequence source) {
        super(source);
    }

    public void addUrlImage(UrlImage img) {
        images.add(img);
    }

    /**
     * Needs textView, which only download sets. A null image or drawable adds no span, leaving the
     * placeholder text visible.
     */
    public void downloadComplete(UrlImage img, Drawable drawable) {
        if (img != null && drawable != null) {
            ImageSpan image ;
            // Type 5 maps to a top-aligned UpperImageSpan, type 6 to its vertical variant, type 3
            // to a descent-aligned VerticalImageSpan, and every other type to a centered
            // VerticalImageSpan.
            if (img.type == 5){
                image = new UpperImageSpan(drawable);
            } else if (img.type == 6) {
                image = new UpperImageSpan(drawable, UpperImageSpan.VERTICAL_TYPE);
            } else {
                image = new VerticalImageSpan(drawable,
                        img.type == 3 ? VerticalImageSpan.DESCENT_ALIGN_TYPE : VerticalImageSpan.NORMAL_TYPE);
            }
            setSpan(image, img.start, img.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            count = 0;
            // postInvalidate may be called from any thread, so this works whichever thread runs
            // the loader callback.
            textView.postInvalidate();
        }
    }

    /**
     * 开始加载chat中的图片，image的加载使用了BitmapLoader
     */
    public void download(TextView textView, final BaseAdapter adapter) {
        // The tag marks which spanned text the view currently shows; load callbacks check it
        // before rebinding.
        textView.setText(this);
        textView.setTag(this);
        this.textView = textView;

        // 为了处理多行高度偏移
        if (count == 0) {
            // Posted so the line count is read after the TextView has laid out the text.
            this.textView.post(new Runnable() {
                @Override
                public void run() {
                    UrlImageSpanned.this.count = UrlImageSpanned.this.textView.getLineCount();
                    // Wrapped text gets 2.5 dp of extra spacing, which VerticalImageSpan subtracts
                    // when centering images in a line.
                    if (count > 1) {
                        for (VerticalImageSpan image : getSpans(0, length(), VerticalImageSpan.class)) {
                            image.setLineSpacingExtra(DisplayUtils.dipToPx(AppContext.getInstance(), 2.5f));
                        }
                    }
                }
            });
        }

        for (final Iterator<UrlImage> it = images.iterator(); it.hasNext(); ) {
            final UrlImage image = it.next();
            BitmapLoader.loadImage(
                    image.url,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            Drawable drawable = null;
                            // Types 0 and 3 get a square of twice the large 14 dp size; type 0
                            // then matches none of the following branches, so its drawable is
                            // kept.
                            if (image.type == 0) {
                                drawable = new BitmapDrawable(bitmap);
                                int width, height;
                                width = height = DisplayUtils.dipToPxLarge(AppContext.getInstance(), 14f) *2;
                                drawable.setBounds(0, 0, width, height);
                            }
                            if (image.type == 3) {
                                drawable = new BitmapDrawable(bitmap);
                                int width, height;
                                width = height = DisplayUtils.dipToPxLarge(AppContext.getInstance(), 14f) *2;
                                drawable.setBounds(0, 0, width, height);
                            } else if (image.type == 1 || image.type == 6) {
                                drawable = new BitmapDrawable(bitmap);
                                float scale = 0;
                                if (drawable.getIntrinsicHeight() != 0) {
                                    // Keeps the bitmap's aspect ratio: a 60x20 bitmap gives scale
                                    // 3, so a 13 dp height of 39 px yields width 117. Zero
                                    // intrinsic height gives zero width.
                                    scale = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                                }
                                int height = DisplayUtils.dipToPx(AppContext.getInstance(), 13f);
                                drawable.setBounds(0, 0, (int) (height * scale), height);
                            } else if (image.type == 4) {
                                drawable = new BitmapDrawable(bitmap);
                                drawable.setBounds(0, 0, UrlImage.CHAT_IMAGE_SIZE, UrlImage.CHAT_IMAGE_SIZE);
                            } else if (image.type == 5) {
                                drawable = new BitmapDrawable(bitmap);
                                drawable.setBounds(0, 0, DisplayUtils.dipToPx(AppContext.getInstance(), 80f), DisplayUtils.dipToPx(AppContext.getInstance(), 80f));
                                customFaceLoadState = LOAD_SUCCESS;
                            }
                            // Types with no branch here leave the drawable null, and
                            // downloadComplete then adds no span.
                            downloadComplete(image, drawable);
                            // Rebinds only if the view still carries this object as its tag, so a
                            // view since bound to other text is not overwritten.
                            if (UrlImageSpanned.this == UrlImageSpanned.this.textView.getTag()) {
                                UrlImageSpanned.this.textView.setText(UrlImageSpanned.this);
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Drawable drawable = null;
                            // Only type 5 gets a fallback failure icon at the 80 dp size; other
                            // failed images get no span.
                            if (image.type == 5) {
                                customFaceLoadState = LOAD_FAIL;
                                drawable = (BitmapDrawable) AppResHelper.getDrawable(R.drawable.icon_custom_face_load_fail);
                                drawable.setBounds(0, 0, DisplayUtils.dipToPx(AppContext.getInstance(), 80f), DisplayUtils.dipToPx(AppContext.getInstance(), 80f));
                            }
                            downloadComplete(image, drawable);
                            if (UrlImageSpanned.this == UrlImageSpanned.this.textView.getTag()) {
                                UrlImageSpanned.this.textView.setText(UrlImageSpanned.this);
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
            );
            // Removes the entry as soon as its request is started, without waiting for the result.
            it.remove();
        }
    }
}
