/*
 * Static helpers over the MessageList table obtained from DbManager for reading all rows,
 * inserting or conditionally updating an item, fetching one matching row and setting an unread
 * count. Each method checks for a null DAO first and then returns an empty or null result or does
 * nothing. Items cross in and out through the MessageListItem conversion methods.
 */
package com.netease.ccrecordlive.controller.message;

import com.netease.cc.database.DbManager;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import greendao.user.MessageList;
import greendao.user.MessageListDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageListStore {
    /**
     * Returns an empty list instead of null when the DAO is missing or the query gives null.
     */
    public static List<MessageList> queryAll() {
        List<MessageList> messageLists = new ArrayList<>();
        MessageListDao typeDao = DbManager.getInstance().getMessageListDao();
        if (typeDao == null) {
            return messageLists;
        }

        List<MessageList> result = typeDao.queryBuilder().build().list();
        if (result != null) {
            messageLists = result;
        }
        return messageLists;
    }

    /**
     * With no conditions the item is inserted as a new row; with conditions it is passed to
     * updateWithWhere, which receives all of them as one list.
     */
    public static void saveItem(MessageListItem item, WhereCondition... where) {
        MessageListDao typeDao = DbManager.getInstance().getMessageListDao();
        if (typeDao == null) {
            return;
        }

        if (where != null && where.length > 0) {
            typeDao.updateWithWhere(MessageListItem.toMessageList(item), Arrays.asList(where));
        } else {
            typeDao.insert(MessageListItem.toMessageList(item));
        }
    }

    /**
     * Chains each condition onto the query and converts the last row of the result, as returned
     * without explicit ordering. It returns null when the DAO is missing or nothing matches.
     */
    public static MessageListItem queryLatest(WhereCondition... where) {
        MessageListItem result = null;
        MessageListDao typeDao = DbManager.getInstance().getMessageListDao();
        if (typeDao == null) {
            return result;
        }
        QueryBuilder<MessageList> queryBuilder = typeDao.queryBuilder();
        if (where != null && where.length > 0) {
            for (WhereCondition p : where) {
                queryBuilder = queryBuilder.where(p);
            }
        }
        // A lazy list is used so that only the row that is read gets loaded; it is closed after
        // that row is converted.
        LazyList<MessageList> queryResult = queryBuilder.build().listLazy();
        if (queryResult != null && queryResult.size() > 0) {
            result = MessageListItem.fromMessageList(queryResult.get(queryResult.size() - 1));
            queryResult.close();
        }

        return result;
    }

    /**
     * Updates only the first row whose messageId matches; when no row matches nothing is written.
     */
    public static void setUnreadCount(String messageId, int unreadCount) {
        MessageListDao typeDao = DbManager.getInstance().getMessageListDao();
        if (typeDao != null) {
            List<MessageList> list = typeDao.queryBuilder().where(MessageListDao.Properties.MessageId.eq(messageId)).list();
            if (list != null && list.size() > 0) {
                MessageList item = list.get(0);
                item.setMessageUnreadCount(unreadCount);
                typeDao.update(item);
            }
        }

    }
}
