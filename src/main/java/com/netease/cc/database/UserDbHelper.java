/*
 * Opens the per-user database through greenDAO. Any downgrade, and any upgrade from a positive old
 * version, drops every user table and recreates it empty, so history and messages are not
 * migrated.
 */
package com.netease.cc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.netease.cc.common.log.Log;

import greendao.user.DaoMaster;

import java.util.Locale;

public class UserDbHelper extends DaoMaster.OpenHelper {
    UserDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.info("TAG_DB",String.format(Locale.getDefault(),"Upgrading user schema from version %d to %d",oldVersion,newVersion));

        // An old version of 0 or below skips the rebuild, and the tables are left as they are.
        if (oldVersion > 0) {
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }
}
