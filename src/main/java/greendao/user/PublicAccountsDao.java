/*
 * Maps PublicAccounts entities to the PUBLIC_ACCOUNTS table for greenDAO's AbstractDao. bindValues
 * writes the fields into statement parameters 1 to 4. readEntity and readKey rebuild an entity
 * from a cursor, starting at the given offset. updateKeyAfterInsert copies the generated row id
 * back into the entity. The Properties ordinals 0 to 3 are the cursor offsets and, plus one, the
 * bind indexes, so all three must change together.
 */
package greendao.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PUBLIC_ACCOUNTS".
 */
public class PublicAccountsDao extends AbstractDao<PublicAccounts, Long> {

    public static final String TABLENAME = "PUBLIC_ACCOUNTS";

    /**
     * Properties of entity PublicAccounts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property UnreadCount = new Property(3, Integer.class, "unreadCount", false, "UNREAD_COUNT");
    }

    public PublicAccountsDao(DaoConfig config) {
        super(config);
    }

    public PublicAccountsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column is NOT NULL, so any field may be absent. _id as INTEGER PRIMARY KEY is
        // SQLite's rowid, and it is filled in when no id is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"PUBLIC_ACCOUNTS\" (" +
                "\"_id\" INTEGER PRIMARY KEY," +
                "\"ACCOUNT_ID\" INTEGER," +
                "\"NAME\" TEXT," +
                "\"UNREAD_COUNT\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUBLIC_ACCOUNTS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PublicAccounts entity) {
        // Clears bindings left over from an earlier entity on a reused statement, so a null field
        // skipped below ends up as NULL and not as the old value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Integer unreadCount = entity.getUnreadCount();
        if (unreadCount != null) {
            stmt.bindLong(4, unreadCount);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PublicAccounts readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull because the primitive cursor getters cannot report
        // NULL.
        PublicAccounts entity = new PublicAccounts(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PublicAccounts entity, int offset) {
        // Overwrites all four fields, setting null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUnreadCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(PublicAccounts entity, long rowId) {
        // Stores the new row id in the entity so that getKey finds it for later updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PublicAccounts entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows AbstractDao's update methods for this entity.
        return true;
    }

}
