/*
 * Maps MessageList entities to the MESSAGE_LIST table for greenDAO's AbstractDao. AbstractDao
 * calls bindValues to write an entity into a statement, and readEntity or readKey to rebuild one
 * from a cursor row. Each Properties ordinal is both the cursor offset and, plus one, the bind
 * index, so the three must change together. After an insert, updateKeyAfterInsert stores the row
 * id in the entity so that later updates found through getKey hit that row. updateWithWhere builds
 * a bulk edit from the query builder and updateInTx.
 */
package greendao.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

/**
 * DAO for table "MESSAGE_LIST".
 */
public class MessageListDao extends AbstractDao<MessageList, Long> {

    public static final String TABLENAME = "MESSAGE_LIST";

    /**
     * Properties of entity MessageList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 must match the readEntity offsets and the bindValues indexes 1 to 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property MessageTitle = new Property(2, String.class, "messageTitle", false, "MESSAGE_TITLE");
        public final static Property MessageContent = new Property(3, String.class, "messageContent", false, "MESSAGE_CONTENT");
        public final static Property MessageTime = new Property(4, Long.class, "messageTime", false, "MESSAGE_TIME");
        public final static Property MessageTalker = new Property(5, String.class, "messageTalker", false, "MESSAGE_TALKER");
        public final static Property MessageTalkerUid = new Property(6, String.class, "messageTalkerUid", false, "MESSAGE_TALKER_UID");
        public final static Property MessageType = new Property(7, Integer.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property MessageUnreadCount = new Property(8, Integer.class, "messageUnreadCount", false, "MESSAGE_UNREAD_COUNT");
        public final static Property Draft = new Property(9, Integer.class, "draft", false, "DRAFT");
    }

    public MessageListDao(DaoConfig config) {
        super(config);
    }

    public MessageListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An _id declared INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted with no
        // bound id gets a fresh key.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_LIST\" (" +
                "\"_id\" INTEGER PRIMARY KEY," +
                "\"MESSAGE_ID\" TEXT," +
                "\"MESSAGE_TITLE\" TEXT," +
                "\"MESSAGE_CONTENT\" TEXT," +
                "\"MESSAGE_TIME\" INTEGER NOT NULL," +
                "\"MESSAGE_TALKER\" TEXT," +
                "\"MESSAGE_TALKER_UID\" TEXT," +
                "\"MESSAGE_TYPE\" INTEGER," +
                "\"MESSAGE_UNREAD_COUNT\" INTEGER," +
                "\"DRAFT\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_LIST\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageList entity) {
        // greenDAO reuses compiled statements, so old bindings are cleared first. Any field
        // skipped below because it is null is then written as SQL NULL, not as the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, which lets SQLite assign the key on insert.
            stmt.bindLong(1, id);
        }

        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }

        String messageTitle = entity.getMessageTitle();
        if (messageTitle != null) {
            stmt.bindString(3, messageTitle);
        }

        String messageContent = entity.getMessageContent();
        if (messageContent != null) {
            stmt.bindString(4, messageContent);
        }
        // Bound without a null check because the getter returns a primitive long.
        stmt.bindLong(5, entity.getMessageTime());

        String messageTalker = entity.getMessageTalker();
        if (messageTalker != null) {
            stmt.bindString(6, messageTalker);
        }

        String messageTalkerUid = entity.getMessageTalkerUid();
        if (messageTalkerUid != null) {
            stmt.bindString(7, messageTalkerUid);
        }

        Integer messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindLong(8, messageType);
        }

        Integer messageUnreadCount = entity.getMessageUnreadCount();
        if (messageUnreadCount != null) {
            stmt.bindLong(9, messageUnreadCount);
        }

        Integer draft = entity.getDraft();
        if (draft != null) {
            stmt.bindLong(10, draft);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block. The block begins at offset rather
        // than 0, so the entity's columns can follow other columns in the same cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageList readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getLong and getInt return
        // primitives and cannot report NULL. Column 4 is read directly because it is NOT NULL.
        MessageList entity = new MessageList(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.getLong(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageList entity, int offset) {
        // Overwrites every field of an existing entity, including setting null for NULL columns,
        // so none of its earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessageContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessageTime(cursor.getLong(offset + 4));
        entity.setMessageTalker(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMessageTalkerUid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMessageType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMessageUnreadCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setDraft(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(MessageList entity, long rowId) {
        // Writes the row id into the entity so that getKey returns it for later updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageList entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao's update methods, which updateWithWhere needs for
        // updateInTx.
        return true;
    }

    /**
     * Copies every column of the given entity except the key onto the rows matching all
     * conditions, and saves them.
     */
    public void updateWithWhere(MessageList values, List<WhereCondition> conditions) {
        // With no conditions nothing changes, so an empty list can never become an update of every
        // row.
        if (conditions == null || conditions.isEmpty()) {
            return;
        }
        WhereCondition first = conditions.get(0);
        // QueryBuilder.where takes one condition plus varargs, and ANDs them together. With three
        // conditions, first is element 0 and more holds elements 1 and 2. With one condition, more
        // is an empty array.
        WhereCondition[] more = conditions.subList(1, conditions.size()).toArray(new WhereCondition[0]);
        List<MessageList> rows = queryBuilder().where(first, more).list();
        // Every non-key field is copied, nulls included, so a null in values clears that column in
        // each matched row. The ids stay as loaded, so each row updates itself.
        for (MessageList row : rows) {
            row.setMessageId(values.getMessageId());
            row.setMessageTitle(values.getMessageTitle());
            row.setMessageContent(values.getMessageContent());
            row.setMessageTime(values.getMessageTime());
            row.setMessageTalker(values.getMessageTalker());
            row.setMessageTalkerUid(values.getMessageTalkerUid());
            row.setMessageType(values.getMessageType());
            row.setMessageUnreadCount(values.getMessageUnreadCount());
            row.setDraft(values.getDraft());
        }
        // Writes all matched rows in one transaction. If no row matched, the list is empty and
        // nothing is written.
        updateInTx(rows);
    }

}
