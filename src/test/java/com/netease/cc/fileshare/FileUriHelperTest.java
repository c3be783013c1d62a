/*
 * Writes a small file under the app's files directory and checks that FileUriHelper.setFileIntent
 * fills the intent with a content URI from the app's file provider. It also checks that the MIME
 * type is set, that read access is granted and that write access is not.
 */
package com.netease.cc.fileshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUriHelperTest {

    @Test
    public void anApkIsHandedToTheInstallerThroughTheAppsFileProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getFilesDir(), "Update/1.2.0.apk");
        // The nested Update directory has to exist before the stream can create the file.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The test never reads these bytes back; only the file's path ends up in the asserted
            // URI.
            out.write(new byte[]{'P', 'K', 3, 4});
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With false as the last argument, the intent should carry only the read grant, as the two
        // flag checks below assert.
        FileUriHelper.setFileIntent(context, intent, "application/vnd.android.package-archive", apk, false);

        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.netease.ccrecordlive.android7.fileProvider", uri.getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(0, intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The path maps back to the file under the files root of file_paths.xml.
        assertEquals("/files/Update/1.2.0.apk", uri.getPath());
    }
}
