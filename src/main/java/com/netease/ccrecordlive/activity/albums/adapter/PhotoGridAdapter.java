/*
 * Backs a photo grid of square cells with selection checkboxes, with the cell size computed once
 * from the screen width and four columns. getView binds each cell through a ViewHolder: the
 * checkbox state comes from selectedPhotos, a checkbox tap goes through dispatchSelection, which
 * may refuse with a toast or else broadcasts the change, and an image tap opens the photo browser
 * at that position. Thumbnails come from an in-memory map or from BitmapLoader, and the requested
 * path kept as the image tag lets late results for recycled cells be ignored. The adapter only
 * reads the selection list given by the constructor or setSelectedPhotos and never edits it.
 */
package com.netease.ccrecordlive.activity.albums.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.albums.activity.AlbumPhotoBrowserActivity;
import com.netease.ccrecordlive.activity.albums.model.Photo;
import com.netease.ccrecordlive.application.AppContext;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public class PhotoGridAdapter extends BaseAdapter
{
    public class ViewHolder
    {
        public ImageView imageView;
        public ImageView maskView;
        public CheckBox  checkBox;
        public ImageView failImage;

        /**
         * Looks up the cell's child views once and stores itself as the cell's tag for reuse in
         * getView.
         */
        public ViewHolder(View v){
            imageView = (ImageView) v.findViewById(R.id.img_photo);
            maskView = (ImageView) v.findViewById(R.id.img_mask);
            checkBox = (CheckBox) v.findViewById(R.id.checkbox_photo_selected);
            failImage = (ImageView) v.findViewById(R.id.img_album_cover_fail);
            v.setTag(this);
        }
    }

    /**
     * Fixed at 4 and read only by computeItemSize.
     */
    private int columnCount = 4;
    private boolean multiSelect = true;
    private ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Held by reference; null counts as no selection.
     */
    private ArrayList<Photo> selectedPhotos = null;
    private int              itemSize;
    private String source;
    private int maxCount;
    private WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<>();
    private List<String> shownPaths = Collections.synchronizedList(new LinkedList<String>());

    public PhotoGridAdapter(boolean multiSelect, int maxCount, String source, ArrayList<Photo> selectedPhotos){
        this.multiSelect = multiSelect;
        this.maxCount = maxCount;
        this.source = source;
        this.selectedPhotos = selectedPhotos;
        computeItemSize();
    }

    /**
     * Example: a 1080 px screen with 2 dp as 6 px gives (1080 - 4 * 6) / 4 = 264 px per cell;
     * integer division drops any remainder.
     */
    private void computeItemSize()
    {
        int space = DisplayUtils.dpToPx(AppContext.getInstance(), 2.0f);
        int gridWidth = AppResHelper.getScreenWidth();
        itemSize = (gridWidth - columnCount * space) / columnCount;
    }

    public void clear(){
        if(shownPaths!=null){
            shownPaths.clear();
        }
        if(bitmapCache!=null){
            bitmapCache.clear();
        }
    }

    /**
     * Replaces the selection list by reference and rebinds every visible cell so the checkboxes
     * and masks follow it.
     */
    public void setSelectedPhotos(ArrayList<Photo> selectedPhotos){
        this.selectedPhotos = selectedPhotos;
        notifyDataSetChanged();
    }

    /**
     * Copies into the adapter's own list; a null argument makes addAll throw.
     */
    public void setPhotos(ArrayList<Photo> photos)
    {
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return photos == null?0:photos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getPhoto(position);
    }

    public Photo getPhoto(int position)
    {
        if (position >= 0 && position < getCount())
        {
            return photos.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Linear scan using Photo.equals, so the selected entry need not be the same object as the
     * grid's photo.
     */
    private boolean isSelected(Photo photo)
    {
        if (photo == null || getSelectedCount() == 0)
        {
            return false;
        }

        for(Photo p: selectedPhotos){
            if(photo.equals(p)){
                return true;
            }
        }

        return false;

    }

    private int getSelectedCount(){
        return selectedPhotos==null?0:selectedPhotos.size();
    }

    /**
     * Returns whether the change was accepted. The count and size limits are checked only when
     * multiSelect is false and only when selecting, so deselecting is always accepted. Example:
     * maxCount 9 with 9 photos already selected gives a toast and false. An accepted change is
     * only broadcast with the flag and the photo; the adapter's own lists stay as they are.
     */
    private boolean dispatchSelection(boolean flag, Photo photo){
        if(!multiSelect){
            if(flag && getSelectedCount() == maxCount){
                UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.tip_photo_num_beyond_max, maxCount), Toast.LENGTH_SHORT);
                return false;
            }

            // photos larger than 20 MB cannot be selected
            if(flag && photo.getSize() > 20 * 1024 * 1024){
                UITools.showToastByResId(AppContext.getInstance(), R.string.tip_photo_size_too_big, Toast.LENGTH_SHORT);
                return false;
            }
        }

        Intent intent = new Intent("com.netease.cc.activity.albums.ACTION_ALBUM_PHOTO_SELECTED");
        intent.putExtra("flag", flag);
        intent.putExtra("selected_photo", photo);
        AppContext.getInstance().sendBroadcast(intent);

        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final Photo photo = getPhoto(position);
        final boolean selected = isSelected(photo);
        // enable is false only when multiSelect is true and the photo is already selected, so in
        // that mode a selected checkbox cannot be cleared from the grid.
        boolean enable = !multiSelect || multiSelect && !selected;

        String path = photo.getPathWithPrefix();

        final ViewHolder holder;
        if (convertView == null)
        {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
            convertView = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.list_item_album_photo_grid, null);
            convertView.setLayoutParams(layoutParams);

            holder = new ViewHolder(convertView);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.checkBox.setChecked(selected);
        holder.checkBox.setEnabled(enable);
        // selected is captured at bind time, so b is the opposite of the state when bound; a
        // refused change forces both the checkbox and the mask to unselected.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = !selected;
                CheckBox box = ((CheckBox) v);
                if(dispatchSelection(b, photo)){
                    box.setChecked(b);
                    holder.maskView.setSelected(b);
                }else{
                    box.setChecked(false);
                    holder.maskView.setSelected(false);
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/albums/adapter/AlbumPhotoGridAdapter", "onClick",
                        "210", v);
            }
        });

        // The square size is set on every bind, so new and recycled cells alike get itemSize.
        holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemSize, itemSize));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the browser the full photo list, the current selection and the tapped
                // position.
                AlbumPhotoBrowserActivity.launch(AppContext.getInstance(), multiSelect, false, maxCount, position, source, photos, selectedPhotos);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/albums/adapter/AlbumPhotoGridAdapter", "onClick",
                        "226", v);
            }
        });

        // The tag records which path this cell wants; resetting the image and the fail icon stops
        // a recycled cell from showing the previous photo.
        holder.imageView.setTag(path);
        holder.imageView.setImageResource(R.drawable.default_image);
        // The mask shows only for photos found in selectedPhotos.
        holder.maskView.setVisibility(selected?View.VISIBLE:View.GONE);
        holder.failImage.setVisibility(View.GONE);

        if (bitmapCache.containsKey(path))
        {
            holder.imageView.setImageBitmap(bitmapCache.get(path));
        }
        else
        {

            BitmapLoader.loadBitmap(path, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                {
                    // skip results for views that were recycled to another photo
                    if (bitmap == null || holder == null || holder.imageView.getTag()== null || !holder.imageView.getTag().equals(path))
                    {
                        return;
                    }

                    // The thumbnail is cropped to half the cell edge: a 264 px cell gives 132 by
                    // 132.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, itemSize / 2, itemSize / 2);
                    holder.imageView.setImageBitmap(bitmap);
                    bitmapCache.put(imageUri, bitmap);
                    if (!shownPaths.contains(imageUri))
                    {
                        FadeInBitmapDisplayer.animate(holder.imageView, 200);
                        shownPaths.add(imageUri);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    // Shows the fail icon only while the cell still wants this path.
                    if (holder!=null && imageUri != null && imageUri.equals(holder.imageView.getTag()) && holder.failImage.getVisibility() != View.VISIBLE)
                    {
                        holder.failImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        return convertView;
    }
}
