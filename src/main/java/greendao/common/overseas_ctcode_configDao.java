/*
 * Maps overseas_ctcode_config objects to rows of OVERSEAS_CTCODE_CONFIG for greenDAO's
 * AbstractDao. Properties pins each field to a column index, createTable and dropTable hold the
 * DDL that DaoMaster runs, and the bind and read methods convert values in that index order. Once
 * an insert completes, updateKeyAfterInsert copies the row id into the entity so later updates and
 * deletes can find the row.
 */
package greendao.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "OVERSEAS_CTCODE_CONFIG".
 */
public class overseas_ctcode_configDao extends AbstractDao<overseas_ctcode_config, Long> {

    /**
     * Repeated by hand in the SQL below; renaming the table means changing every occurrence.
     */
    public static final String TABLENAME = "OVERSEAS_CTCODE_CONFIG";

    /**
     * Properties of entity overseas_ctcode_config.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Column position 0; bindValues uses position + 1 and readEntity uses offset + position,
         * so the three numberings must move together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cnm = new Property(1, String.class, "cnm", false, "CNM");
        public final static Property Num = new Property(2, String.class, "num", false, "NUM");
        public final static Property Pinyin = new Property(3, String.class, "pinyin", false, "PINYIN");
    }

    public overseas_ctcode_configDao(DaoConfig config) {
        super(config);
    }

    public overseas_ctcode_configDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false the statement is a plain CREATE TABLE, which fails if the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"OVERSEAS_CTCODE_CONFIG\" (" +
                "\"_id\" INTEGER PRIMARY KEY," +
                "\"CNM\" TEXT," +
                "\"NUM\" TEXT," +
                "\"PINYIN\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OVERSEAS_CTCODE_CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, overseas_ctcode_config entity) {
        // The statement may be reused across entities, so old bindings are cleared and any null
        // field below is sent as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When id is null, _id stays NULL and SQLite assigns a row id because the column is
            // INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }

        String cnm = entity.getCnm();
        if (cnm != null) {
            stmt.bindString(2, cnm);
        }

        String num = entity.getNum();
        if (num != null) {
            stmt.bindString(3, num);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(4, pinyin);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from offset, the first of this entity's columns in the cursor; NULL comes
        // back as null, not as the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public overseas_ctcode_config readEntity(Cursor cursor, int offset) {
        // Every column here is TEXT or the key, so each read is guarded and a NULL column becomes
        // a null field.
        overseas_ctcode_config entity = new overseas_ctcode_config(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, overseas_ctcode_config entity, int offset) {
        // Overwrites all four fields of an existing object from the current cursor row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCnm(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPinyin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(overseas_ctcode_config entity, long rowId) {
        // The rowid from the insert equals _id, so it serves as the key directly.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(overseas_ctcode_config entity) {
        // A null entity gives a null key rather than throwing.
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
