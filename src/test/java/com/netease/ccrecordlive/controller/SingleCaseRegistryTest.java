/*
 * Robolectric tests for SingleCaseRegistry.gcAll. After a release, DbManager.getInstance returns a
 * new object that still reads data written before. A singleton opened by a registered callback
 * while gcAll is running is released by the next pass.
 */
package com.netease.ccrecordlive.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.netease.cc.database.DbManager;
import com.netease.ccrecordlive.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleCaseRegistryTest {

    @Test
    public void logoutReleasesTheSingletonsAndTheyOpenAgain() {
        // Starts from a released state, so the instance fetched next is freshly opened.
        SingleCaseRegistry.gcAll();
        DbManager open = DbManager.getInstance();
        // The row is written through the open manager and must survive its release.
        assertTrue(AppSettings.setDbConfigValue("single_case_test", "1"));

        SingleCaseRegistry.gcAll();

        assertNotSame(open, DbManager.getInstance());
        // The value is read after reopening, so it came from storage and not from the released
        // object.
        assertEquals("1", AppSettings.getConfigValue("single_case_test"));
    }

    /** A singleton first opened while the others are released waits for the next pass. */
    @Test
    public void aSingletonOpenedDuringTheReleaseIsReleasedNextTime() {
        SingleCaseRegistry.gcAll();
        // A one-element array holds the result because a lambda can only capture effectively final
        // locals.
        DbManager[] opened = new DbManager[1];
        SingleCaseRegistry.register(() -> opened[0] = DbManager.getInstance());

        // The first pass runs the callback, which opens DbManager mid-release; the second pass
        // releases that instance.
        SingleCaseRegistry.gcAll();
        SingleCaseRegistry.gcAll();

        assertNotSame(opened[0], DbManager.getInstance());
    }
}
