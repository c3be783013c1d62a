/*
 * Maps LiveHistory objects to rows of LIVE_HISTORY for greenDAO's AbstractDao. Properties gives
 * each field its column index and name, createTable and dropTable hold the DDL run by DaoMaster,
 * and bindValues, readKey and both readEntity methods convert values in that same index order.
 * After an insert, the base class calls updateKeyAfterInsert so the entity receives its new row
 * id.
 */
package greendao.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LIVE_HISTORY".
 */
public class LiveHistoryDao extends AbstractDao<LiveHistory, Long> {

    /**
     * Must equal the quoted name in the SQL strings below; nothing keeps the two in step.
     */
    public static final String TABLENAME = "LIVE_HISTORY";

    /**
     * Properties of entity LiveHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 is bind position 1 and cursor column offset + 0; RoomId at index 2 is bound at 3
         * and read at offset + 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RoomName = new Property(1, String.class, "roomName", false, "ROOM_NAME");
        /**
         * Declared as Integer for the property, while the entity field is a primitive int.
         */
        public final static Property RoomId = new Property(2, Integer.class, "roomId", false, "ROOM_ID");
        public final static Property ChannelId = new Property(3, Integer.class, "channelId", false, "CHANNEL_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Time = new Property(5, String.class, "time", false, "TIME");
    }

    public LiveHistoryDao(DaoConfig config) {
        super(config);
    }

    public LiveHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Example with ifNotExists true: CREATE TABLE IF NOT EXISTS "LIVE_HISTORY" (...), which
        // leaves an existing table untouched.
        db.execSQL("CREATE TABLE " + constraint + "\"LIVE_HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY," +
                "\"ROOM_NAME\" TEXT," +
                "\"ROOM_ID\" INTEGER NOT NULL," +
                "\"CHANNEL_ID\" INTEGER NOT NULL," +
                "\"NAME\" TEXT," +
                "\"TIME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIVE_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LiveHistory entity) {
        // Old bindings are cleared so a null field skipped below is sent as SQL NULL instead of an
        // earlier entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // An unbound _id stays NULL, and SQLite then assigns the next row id because the
            // column is INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }

        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(2, roomName);
        }
        // roomId and channelId are always bound because the int getters cannot yield null and both
        // columns are NOT NULL.
        stmt.bindLong(3, entity.getRoomId());
        stmt.bindLong(4, entity.getChannelId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; the isNull check keeps a NULL
        // key as null instead of the 0 that getLong returns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LiveHistory readEntity(Cursor cursor, int offset) {
        // The NOT NULL columns at offset + 2 and offset + 3 are read with getInt directly, while
        // every nullable column is checked with isNull first.
        LiveHistory entity = new LiveHistory(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getInt(offset + 2),
            cursor.getInt(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LiveHistory entity, int offset) {
        // Refreshes an existing object in place with the same mapping as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoomName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRoomId(cursor.getInt(offset + 2));
        entity.setChannelId(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(LiveHistory entity, long rowId) {
        // _id aliases SQLite's rowid, so the row id returned by the insert is the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LiveHistory entity) {
        // A null entity gives a null key instead of throwing.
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
