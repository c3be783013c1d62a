/*
 * Pages through photos in a ViewPager. Each page is built from scratch as a frame holding a
 * loading icon, a zoomable image and a round progress bar. The image is fetched scaled through
 * BitmapLoader: progress callbacks move the bar and keep the image hidden until 100 percent, and
 * completion hides the loading views. In mode 1 a tap on the image or the loading icon finishes
 * the current activity, and image taps also reach the optional PhotoTapListener.
 * notifyDataSetChanged and getItemPosition together force pages to be rebuilt after a data change,
 * and errorToastShown is shared by all pages of one adapter.
 */
package com.netease.ccrecordlive.activity.albums.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.netease.cc.common.widget.RoundProgressBar;
import com.netease.cc.common.widget.TouchImageView;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.albums.listener.PhotoTapListener;
import com.netease.ccrecordlive.activity.albums.model.Photo;
import com.netease.ccrecordlive.application.AppContext;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PhotoBrowserAdapter extends PagerAdapter
{
    private ArrayList<Photo> photos;

    /**
     * curPage is accepted but not read; the progress bar is added last, so it draws above the
     * photo and the loading icon.
     */
    private class PhotoBrowserItemView extends FrameLayout
    {

        public PhotoBrowserItemView(Context context, String path, final int curPage)
        {
            super(context);

            // An empty path leaves a blank frame with no children and starts no load.
            if (TextUtils.isEmpty(path))
            {
                return;
            }

            final RoundProgressBar progressBar = new RoundProgressBar(getContext());
            progressBar.setTextColor(AppResHelper.getColor(R.color.white));
            progressBar.setTextSize(DisplayUtils.spToPx(AppContext.getInstance(), 9.0f));
            progressBar.setCircleColor(AppResHelper.getColor(R.color.bg_pic_loading_out));
            progressBar.setCircleProgressColor(AppResHelper.getColor(R.color.bg_pic_loading_in));
            final ImageView loadingImage = new ImageView(getContext());
            final TouchImageView photoView = new TouchImageView(getContext());

            // larl fills the page for the photo, lapr centers the loading icon at its own size,
            // and lapl is a centered 30 dp square for the progress bar.
            FrameLayout.LayoutParams larl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams lapr = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int sizePx = DisplayUtils.dpToPx(AppContext.getInstance(), 30.0f);
            FrameLayout.LayoutParams lapl = new FrameLayout.LayoutParams(sizePx, sizePx);
            lapr.gravity = Gravity.CENTER;
            lapl.gravity = Gravity.CENTER;

            // In mode 1 the loading icon is added without an image.
            if (!(mode == 1))
                loadingImage.setImageResource(R.drawable.image_loading);

            addView(loadingImage, lapr);
            // Closes the current activity only in mode 1; the click is logged in every mode.
            loadingImage.setOnClickListener(new AbsDebounceOnClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (mode == 1)
                    {
                        AppContext.getInstance().currentActivity.finish();
                    }
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/albums/adapter/PhotoBrowserAdapter$PhotoBrowserItemView",
                            "onSingleClick", "160", v);
                }
            });

            BitmapLoader.displayScaled(true, path, photoView, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // only the first failure shows a toast
                    if (errorToastShown)
                    {
                        errorToastShown = false;
                        Toast.makeText(AppContext.getInstance().currentActivity, "网络故障,图片加载失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                {
                    super.onLoadingComplete(imageUri, view, bitmap);
                    progressBar.setVisibility(View.GONE);
                    loadingImage.setVisibility(View.GONE);
                    photoView.setZoom(photoView.getCurrentZoom());
                }
            }, new ImageLoadingProgressListener()
            {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total)
                {
                    // Example: 512 of 1024 gives 50.0, an exact multiple of 10, so the bar moves
                    // to 50; 500 of 1024 gives about 48.83, so the bar keeps its last value.
                    float progress = current / (total * 1.0f) * 100;
                    if (progress % 10 == 0)
                        progressBar.setProgress((int) progress);

                    // The photo stays hidden during the download and becomes visible once progress
                    // is exactly 100.
                    if (progress == 100)
                    {
                        photoView.setVisibility(View.VISIBLE);
                    } else
                    {
                        if (!(photoView.getVisibility() == View.GONE))
                            photoView.setVisibility(View.GONE);
                    }
                }
            });

            photoView.setTag(path);
            addView(photoView, larl);
            photoView.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e)
                {
                    // Same mode 1 close as the loading icon; returning false leaves the tap
                    // unconsumed.
                    if (mode == 1)
                    {
                        AppContext.getInstance().currentActivity.finish();
                    }
                    if (listener!=null)
                    {
                        listener.onTap();
                    }

                    return false;
                }


            });
            addView(progressBar, lapl);
        }
    }

    /**
     * Optional; a null listener means image taps only act in mode 1.
     */
    private PhotoTapListener listener;
    /**
     * How many upcoming getItemPosition calls still answer POSITION_NONE.
     */
    private int resetCount = 0;

    private int mode = 0;

    public String currentPath = "";

    /**
     * True until the first failure toast is shown; all pages read and clear this one flag, and
     * only the constructor sets it back to true.
     */
    private boolean errorToastShown = true;


    public PhotoBrowserAdapter(ArrayList<Photo> photos, int mode)
    {
        this.photos = photos;
        this.mode = mode;
        this.errorToastShown = true;
    }

    /**
     * Stores the raw path from getPath, not the prefixed path used for loading; p must be a valid
     * index or get throws.
     */
    public void updateCurrentPath(int p){
        currentPath = photos.get(p).getPath();
    }

    /**
     * Keeps the caller's list by reference and does not notify, so the caller must call
     * notifyDataSetChanged for the pager to see it.
     */
    public void setPhotos(ArrayList<Photo> photos)
    {
        this.photos = photos;
    }

    public void setListener(PhotoTapListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // every existing page is recreated after a data change
        resetCount = getCount();
        super.notifyDataSetChanged();
    }

    /**
     * Example: with 5 photos a data change sets resetCount to 5, so the next 5 calls return
     * POSITION_NONE and the pager rebuilds those pages; after that the default from super applies.
     */
    @Override
    public int getItemPosition(Object object)
    {
        if (resetCount > 0)
        {
            resetCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        return createPageView(container,position);
    }

    /**
     * The page view itself is the key object returned to the pager, which is why isViewFromObject
     * compares by identity; its tag is the position as text.
     */
    public View createPageView(ViewGroup container, int position)
    {
        String tag = String.valueOf(position);
        String path = photos.get(position).getPathWithPrefix();
        View imageLayout = new PhotoBrowserItemView(container.getContext(), path, position);
        imageLayout.setTag(tag);
        container.addView(imageLayout, 0);
        return imageLayout;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Removes the page view that createPageView returned as the key.
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        return photos == null?0:photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}
