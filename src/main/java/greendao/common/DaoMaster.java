/*
 * Ties the five tables of the common database to the greenDAO runtime. createAllTables and
 * dropAllTables run each DAO's static DDL, and OpenHelper and DevOpenHelper call them when
 * Android's SQLiteOpenHelper creates or upgrades the file. The constructor registers each DAO
 * class so that newSession can build a DaoSession from the shared config map.
 */
package greendao.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs of the common database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to the base master; when a file on disk carries a lower
     * number, SQLiteOpenHelper calls onUpgrade with the old and new values.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        OnlineStringDao.createTable(db, ifNotExists);
        AppConfigInfoDao.createTable(db, ifNotExists);
        CacheDao.createTable(db, ifNotExists);
        GiftConfigInfoDao.createTable(db, ifNotExists);
        overseas_ctcode_configDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        OnlineStringDao.dropTable(db, ifExists);
        AppConfigInfoDao.dropTable(db, ifExists);
        CacheDao.dropTable(db, ifExists);
        GiftConfigInfoDao.dropTable(db, ifExists);
        overseas_ctcode_configDao.dropTable(db, ifExists);
    }

    /**
     * Left abstract because SQLiteOpenHelper requires onUpgrade, which each subclass must supply.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Passes false because onCreate runs only on a file that has no tables yet; a table
            // already present would make CREATE TABLE fail.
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
            // Drops with ifExists true so a table missing from the old file does not stop the
            // rebuild; dropping must come first because onCreate does not use IF NOT EXISTS.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each class registered here gets an entry in daoConfigMap, and DaoSession looks every DAO
        // up there.
        registerDaoClass(OnlineStringDao.class);
        registerDaoClass(AppConfigInfoDao.class);
        registerDaoClass(CacheDao.class);
        registerDaoClass(GiftConfigInfoDao.class);
        registerDaoClass(overseas_ctcode_configDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
