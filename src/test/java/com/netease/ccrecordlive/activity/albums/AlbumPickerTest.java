/*
 * Builds AlbumActivity from the picker intent builders and drives PhotoGridAdapter rows that the
 * tests create themselves, inflated into a FrameLayout that has the picker as its context. A tick
 * or a click on such a row is followed by idling the main looper so posted work runs, then the
 * picker's result code and result intent are read from its ShadowActivity. Photos are only File
 * paths in the cache directory with a size given by the test; nothing is written to disk.
 */
package com.netease.ccrecordlive.activity.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.albums.activity.AlbumActivity;
import com.netease.ccrecordlive.activity.albums.activity.AlbumIntentBuilder;
import com.netease.ccrecordlive.activity.albums.activity.AlbumPhotoBrowserActivity;
import com.netease.ccrecordlive.activity.albums.activity.AlbumPicker;
import com.netease.ccrecordlive.activity.albums.adapter.PhotoGridAdapter;
import com.netease.ccrecordlive.activity.albums.model.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The photo picker: a photo ticked in the grid ends a single pick with that photo as result; a
 * photo opened in the browser and ticked there does the same; the multi-pick grid refuses a photo
 * over the size limit.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPickerTest {

    @Test
    public void singlePickReturnsTheTickedPhoto() {
        // AlbumPicker and AlbumIntentBuilder both produce the picker intent; the boolean matches
        // the one handed to PhotoGridAdapter, true in the single-pick tests and false in the
        // multi-pick one.
        Intent intent = new AlbumPicker(true).build(RuntimeEnvironment.getApplication());
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        AlbumActivity picker = controller.get();
        Photo photo = photo("a.jpg", 1024);
        // The constructor gets an empty list; setPhotos then supplies the rows. The values 5 and
        // "album" are the same in every test.
        PhotoGridAdapter grid = new PhotoGridAdapter(true, 5, "album", new ArrayList<Photo>());
        grid.setPhotos(new ArrayList<>(Arrays.asList(photo)));

        ((CheckBox) grid.getView(0, null, new FrameLayout(picker)).findViewById(R.id.checkbox_photo_selected)).performClick();
        // Runs whatever the click posted to the main looper before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Compared through Photo.equals with what the result intent carries under
        // "selected_photo".
        assertEquals(photo, shadowOf(picker).getResultIntent().getSerializableExtra("selected_photo"));
        // Tear-down is done by hand in each test, as the class has no @After.
        controller.pause().stop().destroy();
    }

    @Test
    public void multiPickRefusesAPhotoOverTwentyMegabytes() {
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class,
                new AlbumIntentBuilder(false).createIntent(RuntimeEnvironment.getApplication())).setup();
        AlbumActivity picker = controller.get();
        PhotoGridAdapter grid = new PhotoGridAdapter(false, 5, "album", new ArrayList<Photo>());
        // 21 × 1024 × 1024 = 22,020,096 bytes, just over the 20,971,520 bytes of twenty megabytes;
        // the 21L literal keeps the product in long arithmetic.
        grid.setPhotos(new ArrayList<>(Arrays.asList(photo("big.jpg", 21L * 1024 * 1024))));

        CheckBox box = grid.getView(0, null, new FrameLayout(picker)).findViewById(R.id.checkbox_photo_selected);
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The refused tick leaves the box unchecked and the picker still open.
        assertFalse(box.isChecked());
        assertFalse(picker.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void browserPicksTheShownPhoto() {
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class,
                new AlbumPicker(true).build(RuntimeEnvironment.getApplication())).setup();
        AlbumActivity picker = controller.get();
        Photo first = photo("a.jpg", 1024);
        Photo second = photo("b.jpg", 1024);
        PhotoGridAdapter grid = new PhotoGridAdapter(true, 5, "album", new ArrayList<Photo>());
        grid.setPhotos(new ArrayList<>(Arrays.asList(first, second)));
        // Clicking the image of row 1, the second photo, opens the browser instead of ticking; the
        // started intent is then read from the application's shadow.
        grid.getView(1, null, new FrameLayout(picker)).findViewById(R.id.img_photo).performClick();

        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlbumPhotoBrowserActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<AlbumPhotoBrowserActivity> browser = Robolectric.buildActivity(AlbumPhotoBrowserActivity.class, shown).setup();
        // The browser opens on the index of the clicked row, 1.
        assertEquals(1, ((ViewPager) browser.get().findViewById(R.id.vp_photo_browser)).getCurrentItem());
        // Ticking in the browser finishes both the browser and the picker, with the photo the
        // browser shows as the picker's result.
        browser.get().findViewById(R.id.checkbox_photo_selected).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(browser.get().isFinishing());
        assertTrue(picker.isFinishing());
        assertEquals(second, shadowOf(picker).getResultIntent().getSerializableExtra("selected_photo"));
        browser.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    private static Photo photo(String name, long size) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Arguments are the path, a file Uri, the size in bytes and a last value fixed at 0.
        return new Photo(file.getPath(), Uri.fromFile(file), size, 0);
    }
}
