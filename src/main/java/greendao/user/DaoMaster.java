/*
 * Ties the three tables of the user database to the greenDAO runtime. createAllTables and
 * dropAllTables run each DAO's static DDL, OpenHelper calls the first when Android creates the
 * file, and DevOpenHelper calls both on any upgrade. The constructor registers the DAO classes
 * whose configs newSession hands to each DaoSession.
 */
package greendao.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs of the user database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Stored in the database file by SQLiteOpenHelper; raising it makes existing files go through
     * onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        LiveHistoryDao.createTable(db, ifNotExists);
        MessageListDao.createTable(db, ifNotExists);
        PublicAccountsDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        LiveHistoryDao.dropTable(db, ifExists);
        MessageListDao.dropTable(db, ifExists);
        PublicAccountsDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false is used because on a fresh file none of the tables exist yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every table is removed and then rebuilt empty by onCreate, whatever the old and new
            // version numbers are; the drop must come first since onCreate creates without IF NOT
            // EXISTS.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap; DaoSession fetches these three entries and fails on any
        // that is missing.
        registerDaoClass(LiveHistoryDao.class);
        registerDaoClass(MessageListDao.class);
        registerDaoClass(PublicAccountsDao.class);
    }

    public DaoSession newSession() {
        // Uses a per-session identity scope unless the overload below is given another type.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
