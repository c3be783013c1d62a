/*
 * Reads the media store's pictures, grouped by folder, into the album list. Tapping an album swaps
 * the list for a photo grid. Picks arrive as ACTION_ALBUM_PHOTO_SELECTED broadcasts from
 * PhotoGridAdapter or AlbumPhotoBrowserActivity, and the receiver keeps them in selectedPhotos.
 * That list is handed to every grid adapter this screen creates. In single-pick mode, the first
 * selection finishes the activity with that photo as its result. The receiver is registered in
 * onCreate and unregistered in onDestroy, where both adapters are also cleared.
 */
package com.netease.ccrecordlive.activity.albums.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.albums.adapter.AlbumListAdapter;
import com.netease.ccrecordlive.activity.albums.adapter.PhotoGridAdapter;
import com.netease.ccrecordlive.activity.albums.model.Album;
import com.netease.ccrecordlive.activity.albums.model.AlbumConstants;
import com.netease.ccrecordlive.activity.albums.model.Photo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The album picker: the device's albums, then the photo grid of one. A pick arrives as the
 * ACTION_ALBUM_PHOTO_SELECTED broadcast of PhotoGridAdapter; a single pick ends the screen with
 * the photo as result extra "selected_photo".
 */
public class AlbumActivity extends BaseFragmentActivity {

    private boolean singlePick;
    private ListView albumList;
    private GridView photoGrid;
    private AlbumListAdapter albumAdapter;
    private PhotoGridAdapter photoAdapter;
    /**
     * Selections across all albums. Photo equality is by path, so contains and remove match a
     * photo rebuilt from a broadcast extra.
     */
    private final ArrayList<Photo> selectedPhotos = new ArrayList<>();

    private final BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Photo photo = (Photo) intent.getSerializableExtra("selected_photo");
            if (photo == null) {
                return;
            }
            // "flag" true adds the photo, skipping one already present by path; false removes it,
            // and a photo that is not in the list is ignored.
            if (intent.getBooleanExtra("flag", false)) {
                if (!selectedPhotos.contains(photo)) {
                    selectedPhotos.add(photo);
                }
            } else {
                selectedPhotos.remove(photo);
            }
            // Any successful add in single-pick mode ends the screen, e.g. a tick on photo A gives
            // [A] and returns A as "selected_photo".
            if (singlePick && !selectedPhotos.isEmpty()) {
                AlbumActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("selected_photo", selectedPhotos.get(0)));
                AlbumActivity.this.finish();
                return;
            }
            // No grid adapter exists before an album is opened, so until then only the list is
            // updated.
            if (photoAdapter != null) {
                photoAdapter.setSelectedPhotos(selectedPhotos);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        setTitleBar(getString(R.string.text_album_title));
        // A missing extra means single pick, the same default the photo browser reads.
        singlePick = getIntent().getBooleanExtra(AlbumIntentBuilder.EXTRA_SINGLE_PICK, true);
        albumList = findViewById(R.id.lv_album_list);
        photoGrid = findViewById(R.id.gv_album_photos);
        albumAdapter = new AlbumListAdapter(this);
        albumAdapter.setAlbums(loadAlbums());
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showAlbum(albumAdapter.getAlbum(position));
            }
        });
        IntentFilter filter = new IntentFilter(AlbumConstants.ACTION_ALBUM_PHOTO_SELECTED);
        // From API 33 a runtime receiver must say whether other apps may reach it;
        // RECEIVER_NOT_EXPORTED limits it to this app's broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(selectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(selectReceiver, filter);
        }
    }

    private void showAlbum(Album album) {
        if (album == null) {
            return;
        }
        // A new adapter is built for each opened album and given the selections made so far, with
        // single-pick mode, the default maximum and "album" as source.
        photoAdapter = new PhotoGridAdapter(singlePick, AlbumConstants.DEFAULT_MAX_PHOTO, "album", selectedPhotos);
        photoAdapter.setPhotos(album.getPhotoList());
        photoGrid.setAdapter(photoAdapter);
        albumList.setVisibility(View.GONE);
        photoGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While the grid is shown, back returns to the album list instead of closing; the grid
        // keeps its adapter until another album is opened.
        if (photoGrid.getVisibility() == View.VISIBLE) {
            photoGrid.setVisibility(View.GONE);
            albumList.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    /** The media store's pictures, newest first, grouped by folder. */
    private List<Album> loadAlbums() {
        // A LinkedHashMap keeps albums in the order their first photo appears under the query's
        // sort order.
        Map<String, Album> albums = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    AlbumConstants.DEFAULT_SORT_ORDER);
            // Any exception from the query or the reads ends the scan in the catch below; albums
            // built before the failure are still returned, and a null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                // Columns are read by position and must match the order of the columns array: 0
                // id, 1 file path, 2 size, 3 date taken, 4 bucket name.
                long id = cursor.getLong(0);
                Photo photo = new Photo(cursor.getString(1),
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                        cursor.getLong(2), cursor.getLong(3));
                String bucket = cursor.getString(4);
                // Pictures with a null bucket name all fall into one album keyed by null, which
                // LinkedHashMap allows.
                Album album = albums.get(bucket);
                if (album == null) {
                    album = new Album(bucket, new ArrayList<Photo>());
                    albums.put(bucket, album);
                }
                album.addPhoto(photo);
            }
        } catch (Exception e) {
            // no readable media store: an empty list
        } finally {
            // Closed in finally, so the cursor is released on both success and failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(albums.values());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it, later broadcasts would reach a
        // destroyed activity.
        unregisterReceiver(selectReceiver);
        if (photoAdapter != null) {
            photoAdapter.clear();
        }
        albumAdapter.clear();
        super.onDestroy();
    }
}
