/*
 * Backs a list of albums in which each row shows the album name, its photo count and a cover
 * thumbnail. getView binds a new or recycled row through a ViewHolder, then takes the cover from
 * an in-memory map or requests it from BitmapLoader. The load callbacks compare the requested path
 * with the path stored as the cover view's tag, so a late result is dropped once the row shows
 * another album. Loaded covers are shrunk, stored in the map and faded in only the first time a
 * path appears; clear() empties both the map and the record of shown paths.
 */
package com.netease.ccrecordlive.activity.albums.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.albums.model.Album;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public class AlbumListAdapter extends BaseAdapter
{
    /**
     * Looks up the row's child views once and stores itself as the row's tag, which getView reads
     * back when the list hands in a recycled row.
     */
    public class ViewHolder
    {
        public TextView  nameText;
        public TextView  countText;
        public ImageView coverImage;
        public ImageView failImage;

        public ViewHolder(View v)
        {
            nameText = (TextView) v.findViewById(R.id.tv_album_name);
            countText = (TextView) v.findViewById(R.id.tv_album_num);
            coverImage = (ImageView) v.findViewById(R.id.img_album_cover);
            failImage = (ImageView) v.findViewById(R.id.img_album_cover_fail);

            v.setTag(this);
        }
    }

    private List<Album>                albums           = new ArrayList<>();
    private LayoutInflater             inflater;
    /**
     * Static, so every new adapter overwrites the thumbnail size used by all instances: 100 by 66
     * dp converted to pixels.
     */
    private static int                 thumbWidth;
    private static int                 thumbHeight;
    /**
     * Shrunk cover bitmaps keyed by the prefixed cover path; a hit here skips BitmapLoader
     * entirely on the next bind.
     */
    private WeakHashMap<String, Bitmap> bitmapCache     = new WeakHashMap<>();
    /**
     * Paths whose cover has already played the fade-in, so a later load of the same path sets the
     * image without animating again.
     */
    private List<String>               shownPaths       = Collections.synchronizedList(new LinkedList<String>());

    public AlbumListAdapter(Context context)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        thumbWidth = DisplayUtils.dpToPx(context, 100.0f);
        thumbHeight = DisplayUtils.dpToPx(context, 66.0f);

    }

    /**
     * Drops cached thumbnails and fade history but keeps the album list, so the next bind of each
     * row loads its cover again.
     */
    public void clear(){
        if(shownPaths!=null){
            shownPaths.clear();
        }
        if(bitmapCache!=null){
            bitmapCache.clear();
        }
    }

    /**
     * Copies the given albums into the adapter's own list, so later changes to the caller's list
     * are not seen; a null argument makes addAll throw.
     */
    public void setAlbums(List<Album> albums)
    {
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return albums == null?0:albums.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getAlbum(position);
    }

    /**
     * Returns null for any position outside 0 to count minus one instead of throwing.
     */
    public Album getAlbum(int position)
    {
        if (position >= 0 && position < getCount())
        {
            return albums.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The position must be in range, since a null album would throw on getCoverPhoto.
        final Album album = getAlbum(position);
        String coverPath = album.getCoverPhoto().getPathWithPrefix();
        final ViewHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.list_item_album_list, null);
            holder = new ViewHolder(convertView);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(album.getName());
        holder.countText.setText(holder.countText.getContext().getString(R.string.text_totle_number, String.valueOf(album.getPhotoCount())));

        // The tag records which cover this row now wants; resetting the image and hiding the fail
        // icon stops a recycled row from showing the previous album's cover or error.
        holder.coverImage.setTag(coverPath);
        holder.coverImage.setImageResource(R.drawable.default_image);
        holder.failImage.setVisibility(View.GONE);

        if (bitmapCache.containsKey(coverPath))
        {
            holder.coverImage.setImageBitmap(bitmapCache.get(coverPath));
        }
        else
        {
            BitmapLoader.loadBitmap(coverPath, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                {
                    // skip results for views that were recycled to another album
                    if (bitmap == null || holder == null || holder.coverImage.getTag() == null || !holder.coverImage.getTag().equals(imageUri))
                    {
                        return;
                    }

                    // Example: at 3 pixels per dp, thumbWidth is 300 and thumbHeight 198, so the
                    // thumbnail is cropped to 200 by 132.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) (thumbWidth / 1.5), (int) (thumbHeight / 1.5));
                    holder.coverImage.setImageBitmap(bitmap);
                    bitmapCache.put(imageUri, bitmap);
                    if (!shownPaths.contains(imageUri))
                    {
                        FadeInBitmapDisplayer.animate(holder.coverImage, 200);
                        shownPaths.add(imageUri);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    // The fail icon is shown only if the row still wants this path, so a failure
                    // for a row's old album does not mark its new one.
                    if(holder!=null && imageUri != null && imageUri.equals(holder.coverImage.getTag()) && holder.failImage.getVisibility() != View.VISIBLE)
                    {
                        holder.failImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        return convertView;
    }
}
