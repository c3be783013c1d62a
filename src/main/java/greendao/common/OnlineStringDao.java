/*
 * Maps OnlineString objects to rows of the three-column ONLINE_STRING table for greenDAO's
 * AbstractDao. Properties fixes each field's column index, the static methods hold the DDL run by
 * DaoMaster, and the bind and read methods move values between an entity and statements or cursors
 * in that index order. After an insert, updateKeyAfterInsert writes the new row id back into the
 * entity.
 */
package greendao.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ONLINE_STRING".
 */
public class OnlineStringDao extends AbstractDao<OnlineString, Long> {

    public static final String TABLENAME = "ONLINE_STRING";

    /**
     * Properties of entity OnlineString.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Index 1 means bind position 2 and cursor column offset + 1, the same numbering used
         * below.
         */
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    }

    public OnlineStringDao(DaoConfig config) {
        super(config);
    }

    public OnlineStringDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Identifiers are double-quoted so names such as KEY are read as column names even where
        // they match SQL words.
        db.execSQL("CREATE TABLE " + constraint + "\"ONLINE_STRING\" (" +
                "\"_id\" INTEGER PRIMARY KEY," +
                "\"KEY\" TEXT," +
                "\"VALUE\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ONLINE_STRING\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, OnlineString entity) {
        // Clearing first makes a null key or value go out as SQL NULL instead of a value bound for
        // an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Leaving _id unbound as NULL lets SQLite pick the next row id, since _id is INTEGER
            // PRIMARY KEY.
            stmt.bindLong(1, id);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checks isNull because getLong gives 0 for a NULL column, which would be mistaken for a
        // real key of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OnlineString readEntity(Cursor cursor, int offset) {
        // All three columns are nullable, so each is guarded: a row with NULL VALUE yields an
        // entity whose value is null, not an empty string.
        OnlineString entity = new OnlineString(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OnlineString entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(OnlineString entity, long rowId) {
        // The rowid that the insert returns equals _id because that column aliases rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OnlineString entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
