/*
 * Opens the shared common database through greenDAO. Any schema version change, up or down, drops
 * every common table and recreates it through onCreate, so stored common rows do not survive a
 * version change.
 */
package com.netease.cc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.netease.cc.common.log.Log;

import greendao.common.DaoMaster;

import java.util.Locale;

public class CommonDbHelper extends DaoMaster.OpenHelper {
    CommonDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // All common tables are dropped and recreated, so a downgrade discards every stored row.
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.info("TAG_DB",String.format(Locale.getDefault(),"Upgrading common schema from version %d to %d",oldVersion,newVersion));

        // 在更新时所有表都重建。
        switch (oldVersion) {
            case 1:
            case 2:
                DaoMaster.dropAllTables(db, true);
                onCreate(db);
                break;
            default:
                DaoMaster.dropAllTables(db, true);
                onCreate(db);
                break;
        }
    }
}
