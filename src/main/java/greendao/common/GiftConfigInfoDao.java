/*
 * Maps GiftConfigInfo objects to rows of GIFT_CONFIG_INFO for greenDAO's AbstractDao. Properties
 * gives each field its column index and name, and createTable and dropTable hold the DDL that
 * DaoMaster runs. bindValues, readKey and both readEntity methods convert between an entity and
 * statement parameters or cursor columns in that same index order. After an insert, the base class
 * calls updateKeyAfterInsert so the entity receives its new row id.
 */
package greendao.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "GIFT_CONFIG_INFO".
 */
public class GiftConfigInfoDao extends AbstractDao<GiftConfigInfo, Long> {

    /**
     * Must match the table name written into the SQL strings below; nothing links the two.
     */
    public static final String TABLENAME = "GIFT_CONFIG_INFO";

    /**
     * Properties of entity GiftConfigInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position; it equals the bind index minus one and the
         * offset added in readEntity, so reordering columns means changing all three.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GiftName = new Property(1, String.class, "giftName", false, "GIFT_NAME");
        public final static Property GiftPrice = new Property(2, Integer.class, "giftPrice", false, "GIFT_PRICE");
        public final static Property PicUrl = new Property(3, String.class, "picUrl", false, "PIC_URL");
        public final static Property GiftId = new Property(4, Integer.class, "giftId", false, "GIFT_ID");
        public final static Property CoopGameId = new Property(5, String.class, "coopGameId", false, "COOP_GAME_ID");
    }

    public GiftConfigInfoDao(DaoConfig config) {
        super(config);
    }

    public GiftConfigInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the concatenation valid: true yields CREATE TABLE IF NOT EXISTS
        // "GIFT_CONFIG_INFO" (...).
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GIFT_CONFIG_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY," +
                "\"GIFT_NAME\" TEXT," +
                "\"GIFT_PRICE\" INTEGER NOT NULL," +
                "\"PIC_URL\" TEXT," +
                "\"GIFT_ID\" INTEGER NOT NULL," +
                "\"COOP_GAME_ID\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GIFT_CONFIG_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GiftConfigInfo entity) {
        // Old bindings are cleared first so that a field skipped below because it is null goes out
        // as SQL NULL rather than a previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, and because _id is INTEGER PRIMARY KEY, SQLite then
            // assigns the next row id.
            stmt.bindLong(1, id);
        }

        String giftName = entity.getGiftName();
        if (giftName != null) {
            stmt.bindString(2, giftName);
        }
        // Bound without a null check because the int getter cannot yield null and the column is
        // NOT NULL.
        stmt.bindLong(3, entity.getGiftPrice());

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(4, picUrl);
        }
        stmt.bindLong(5, entity.getGiftId());

        String coopGameId = entity.getCoopGameId();
        if (coopGameId != null) {
            stmt.bindString(6, coopGameId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which need not be 0 when
        // other columns come first. The isNull check matters because getLong returns 0 for NULL,
        // which would turn a missing key into 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GiftConfigInfo readEntity(Cursor cursor, int offset) {
        GiftConfigInfo entity = new GiftConfigInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GiftConfigInfo entity, int offset) {
        // Refreshes an existing object in place, using the same column mapping as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGiftName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGiftPrice(cursor.getInt(offset + 2));
        entity.setPicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGiftId(cursor.getInt(offset + 4));
        entity.setCoopGameId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(GiftConfigInfo entity, long rowId) {
        // _id is an alias of SQLite's rowid, so the row id returned by the insert is the key
        // itself.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GiftConfigInfo entity) {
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
