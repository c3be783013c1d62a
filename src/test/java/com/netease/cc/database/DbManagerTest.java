/*
 * Checks the database manager. User data goes into a per-user database file named after the
 * current uid, and an update changes only the rows its where clause selects. There is no user DAO
 * when the uid is empty or 0. A common database left at a newer schema version is rebuilt empty.
 * The tests share the manager singleton and the uid field, so closeDatabases closes every database
 * and clears the uid after each test.
 */
package com.netease.cc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.util.Collections;
import java.util.List;

import greendao.common.Cache;
import greendao.common.CacheDao;
import greendao.user.MessageList;
import greendao.user.MessageListDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @After
    public void closeDatabases() {
        DbManager.getInstance().closeAll();
        UInfoController.getInstance().uid = "";
    }

    /**
     * Builds a row with a fixed time and an unread count of 1, so the fields changed by the update
     * stand out.
     */
    private static MessageList message(String id, String title) {
        MessageList row = new MessageList();
        row.setMessageId(id);
        row.setMessageTitle(title);
        row.setMessageTime(1000L);
        row.setMessageUnreadCount(1);
        return row;
    }

    @Test
    public void userDatabaseIsNamedAfterTheUidAndUpdatesOnlyMatchingRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Setting the uid chooses which user database the DAOs open.
        UInfoController.getInstance().uid = "10086";
        MessageListDao dao = DbManager.getInstance().getMessageListDao();
        assertNotNull(dao);
        dao.insert(message("PA1", "旧标题"));
        dao.insert(message("PA2", "其他"));

        MessageList values = message("PA1", "新标题");
        values.setMessageUnreadCount(5);
        // Only the row whose MessageId equals PA1 changes; PA2 keeps its title and a count of 1.
        dao.updateWithWhere(values, Collections.singletonList(MessageListDao.Properties.MessageId.eq("PA1")));

        // A fresh session reads the rows from the file, not from the identity scope.
        DbManager.getInstance().closeAll();
        // Sorted by id so that PA1 comes first.
        List<MessageList> rows = DbManager.getInstance().getMessageListDao().queryBuilder()
                .orderAsc(MessageListDao.Properties.MessageId).list();
        assertEquals(2, rows.size());
        assertEquals("新标题", rows.get(0).getMessageTitle());
        assertEquals(Integer.valueOf(5), rows.get(0).getMessageUnreadCount());
        assertEquals("其他", rows.get(1).getMessageTitle());
        assertEquals(Integer.valueOf(1), rows.get(1).getMessageUnreadCount());
        // The database file name is the uid plus .db.
        assertTrue(context.getDatabasePath("10086.db").exists());
    }

    @Test
    public void withoutALoggedInUidThereIsNoUserDatabase() {
        // Both 0 and the empty string count as no logged-in user, so the user DAO getters return
        // null.
        UInfoController.getInstance().uid = "0";
        assertNull(DbManager.getInstance().getLiveHistoryDao());
        UInfoController.getInstance().uid = "";
        assertNull(DbManager.getInstance().getMessageListDao());
    }

    @Test
    public void aNewerCommonDatabaseIsRebuiltOnDowngrade() {
        Context context = RuntimeEnvironment.getApplication();
        DbManager.getInstance().closeAll();
        // Starts from no file, so the helper below creates the database fresh.
        context.deleteDatabase("common.db");
        // A later app version left common.db at schema 99 with a cached row.
        SQLiteOpenHelper newer = new SQLiteOpenHelper(context, "common.db", null, 99) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table has only id, key and value columns, with no update-time column.
                db.execSQL("CREATE TABLE \"CACHE\" (\"_id\" INTEGER PRIMARY KEY, \"KEY\" TEXT, \"VALUE\" TEXT)");
                db.execSQL("INSERT INTO \"CACHE\" (\"KEY\", \"VALUE\") VALUES ('k', 'v')");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening creates the file at version 99 and runs onCreate.
        newer.getWritableDatabase();
        newer.close();

        // Opening at this app's lower version takes the downgrade path, and the rebuilt table no
        // longer has the old row.
        CacheDao dao = DbManager.getInstance().getCacheDao();
        assertNotNull(dao);
        assertEquals(0, dao.count());
        // The rebuilt table has this version's columns.
        Cache cache = new Cache(null, "k", "v", 42L);
        // The fourth constructor value is the update time, a column the old table did not have.
        dao.insert(cache);
        // Loads the row by the id assigned on insert and reads back its update time.
        assertEquals(Long.valueOf(42L), dao.load(cache.getId()).getUpdateTime());
    }
}
