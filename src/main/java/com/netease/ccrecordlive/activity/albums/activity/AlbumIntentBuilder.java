package com.netease.ccrecordlive.activity.albums.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent of the album picker. The picked photo comes back as the result extra
 * "selected_photo" (a Photo).
 */
public class AlbumIntentBuilder {

    public static final String EXTRA_SINGLE_PICK = "single_pick";

    /** true: pick one photo (PhotoGridAdapter calls this flag multiSelect). */
    private final boolean singlePick;

    public AlbumIntentBuilder(boolean singlePick) {
        this.singlePick = singlePick;
    }

    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, AlbumActivity.class);
        intent.putExtra(EXTRA_SINGLE_PICK, singlePick);
        return intent;
    }
}
