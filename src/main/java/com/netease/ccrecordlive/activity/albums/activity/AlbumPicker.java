package com.netease.ccrecordlive.activity.albums.activity;

import android.content.Context;
import android.content.Intent;

/** The album intent builder under the name the user centre calls it by. */
public class AlbumPicker extends AlbumIntentBuilder {

    public AlbumPicker(boolean singlePick) {
        super(singlePick);
    }

    public Intent build(Context context) {
        return createIntent(context);
    }
}
