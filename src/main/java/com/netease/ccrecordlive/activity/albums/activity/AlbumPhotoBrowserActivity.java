/*
 * Shows one photo per page of a ViewPager, opened at the given position, and keeps a check box in
 * step with whether the shown photo is in the selection passed in. Ticking or unticking updates
 * that list and broadcasts ACTION_ALBUM_PHOTO_SELECTED to this app, so AlbumActivity's receiver
 * updates its own list. A tick in single-pick mode closes the browser. Tapping a photo also closes
 * it, through the PhotoTapListener given to the adapter.
 */
package com.netease.ccrecordlive.activity.albums.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.albums.adapter.PhotoBrowserAdapter;
import com.netease.ccrecordlive.activity.albums.listener.PhotoTapListener;
import com.netease.ccrecordlive.activity.albums.model.AlbumConstants;
import com.netease.ccrecordlive.activity.albums.model.Photo;

import java.util.ArrayList;

/**
 * Full-screen pager over an album's photos. The check box selects the shown photo with the same
 * broadcast as the grid.
 */
public class AlbumPhotoBrowserActivity extends BaseFragmentActivity {

    private ArrayList<Photo> photos;
    private ArrayList<Photo> selectedPhotos;
    private ViewPager pager;
    private PhotoBrowserAdapter adapter;

    public static void launch(Context ctx, boolean singlePick, boolean preview, int maxCount, int position,
                              String source, ArrayList<Photo> photos, ArrayList<Photo> selectedPhotos) {
        Intent intent = new Intent(ctx, AlbumPhotoBrowserActivity.class);
        // NEW_TASK lets launch be called with a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("single_pick", singlePick);
        intent.putExtra("preview", preview);
        intent.putExtra("max_count", maxCount);
        intent.putExtra("position", position);
        intent.putExtra("source", source);
        intent.putExtra("photos", photos);
        intent.putExtra("selected_photos", selectedPhotos);
        ctx.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_photo_browser);
        // Missing extras become empty lists, so the later contains and get calls never meet null.
        photos = (ArrayList<Photo>) getIntent().getSerializableExtra("photos");
        selectedPhotos = (ArrayList<Photo>) getIntent().getSerializableExtra("selected_photos");
        if (photos == null) {
            photos = new ArrayList<>();
        }
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<>();
        }
        int position = getIntent().getIntExtra("position", 0);
        final CheckBox checkBox = findViewById(R.id.checkbox_photo_selected);
        pager = findViewById(R.id.vp_photo_browser);
        adapter = new PhotoBrowserAdapter(photos, 0);
        adapter.setListener(new PhotoTapListener() {
            @Override
            public void onTap() {
                finish();
            }
        });
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int p) {
                // Every page change resyncs the check box with the selection, so it never shows
                // the previous photo's state.
                adapter.updateCurrentPath(p);
                checkBox.setChecked(selectedPhotos.contains(photos.get(p)));
            }
        });
        // Only a position inside the list is applied; e.g. position 5 with 3 photos leaves the
        // pager on page 0 and the check box unchecked.
        if (position >= 0 && position < photos.size()) {
            pager.setCurrentItem(position);
            adapter.updateCurrentPath(position);
            checkBox.setChecked(selectedPhotos.contains(photos.get(position)));
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = pager.getCurrentItem();
                if (p < 0 || p >= photos.size()) {
                    return;
                }
                Photo photo = photos.get(p);
                boolean flag = checkBox.isChecked();
                // By the time onClick runs, the click has already toggled the box, so isChecked is
                // the new state.
                if (flag) {
                    selectedPhotos.add(photo);
                } else {
                    selectedPhotos.remove(photo);
                }
                Intent intent = new Intent(AlbumConstants.ACTION_ALBUM_PHOTO_SELECTED);
                // setPackage limits delivery to this app's receivers.
                intent.setPackage(getPackageName());
                intent.putExtra("flag", flag);
                intent.putExtra("selected_photo", photo);
                sendBroadcast(intent);
                // Single pick is read with the same default of true as AlbumActivity; an untick
                // never closes the browser.
                if (flag && getIntent().getBooleanExtra("single_pick", true)) {
                    finish();
                }
            }
        });
    }
}
