/*
 * Maps Cache objects to and from CACHE rows for greenDAO, the same way AppConfigInfoDao does for
 * its table, with the update time stored as INTEGER and bound with bindLong. The Property ordinals
 * give column positions: parameters bind at ordinal+1, cursor reads at offset+ordinal.
 * deleteWithWhere() adds a bulk delete by condition that reports how many rows matched and drops
 * the identity cache afterwards.
 */
package greendao.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

/**
 * DAO for table "CACHE".
 */
public class CacheDao extends AbstractDao<Cache, Long> {

    public static final String TABLENAME = "CACHE";

    /**
     * Properties of entity Cache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
        /**
         * Long here, unlike AppConfigInfo's String update time, so the column is created as
         * INTEGER.
         */
        public final static Property UpdateTime = new Property(3, Long.class, "updateTime", false, "UPDATE_TIME");
    }

    public CacheDao(DaoConfig config) {
        super(config);
    }

    public CacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets creation run on a database that already has the table without
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CACHE\" (" +
                "\"_id\" INTEGER PRIMARY KEY," +
                "\"KEY\" TEXT," +
                "\"VALUE\" TEXT," +
                "\"UPDATE_TIME\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Cache entity) {
        // A null field is not bound below, so clearing first leaves it NULL instead of the value
        // bound for an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Parameter 1 is _id; a null id leaves it unbound, so SQLite assigns the row id on
            // insert.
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

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            // Bound as a number to match the INTEGER column.
            stmt.bindLong(4, updateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's four columns begin; the key sits at
        // offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Cache readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a NULL becomes null instead of whatever
        // getLong or getString returns for it.
        Cache entity = new Cache(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Cache entity, int offset) {
        // Same mapping as above, but fills an existing entity in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(Cache entity, long rowId) {
        // The new row id becomes the entity's id, so later updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Cache entity) {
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

    /**
     * Deletes the rows matching the condition and returns how many there were.
     */
    public long deleteWithWhere(WhereCondition condition) {
        // The same builder, and so the same condition, serves both the count and the delete.
        QueryBuilder<Cache> builder = queryBuilder().where(condition);
        long count = builder.count();
        // When nothing matches, no delete runs and the identity cache is kept.
        if (count > 0) {
            // This delete leaves cached Cache objects attached, so the whole identity cache is
            // cleared next, or a load could return an object whose row is gone.
            builder.buildDelete().executeDeleteWithoutDetachingEntities();
            if (identityScope != null) {
                identityScope.clear();
            }
        }
        // Example: a condition matching two rows deletes both and returns 2.
        return count;
    }

}
