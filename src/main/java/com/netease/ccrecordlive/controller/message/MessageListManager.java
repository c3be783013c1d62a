package com.netease.ccrecordlive.controller.message;

import com.netease.cc.common.thread.ThreadPool;
import com.netease.ccrecordlive.controller.login.event.LoginEvent;

import de.greenrobot.dao.query.WhereCondition;

import greendao.user.MessageList;
import greendao.user.MessageListDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * An in-memory conversation list mirrored from the database, ordered newest first. Every change
 * posts MessageListChangedEvent(0).
 */
public class MessageListManager {

    private static final String TAG = "b";
    private static volatile MessageListManager instance;
    /**
     * indexByMessageId holds positions in this list, so it has to be rebuilt after every reorder
     * before any index lookup.
     */
    public CopyOnWriteArrayList<MessageListItem> items = new CopyOnWriteArrayList<>();
    private Map<String, Integer> indexByMessageId = new HashMap<>();
    /**
     * Guards the reload and upsert, which both clear or reorder items.
     */
    private final Object lock = new Object();

    /**
     * Registers for LoginEvent so the list reloads on login and clears on logout.
     */
    private MessageListManager() {
        EventBus.getDefault().register(this);
        loadFromDatabase();
    }

    public static MessageListManager getInstance() {
        if (instance == null) {
            synchronized (MessageListManager.class) {
                if (instance == null) {
                    instance = new MessageListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on ThreadPool.executeSingle and replaces the whole list with the database contents.
     */
    private void loadFromDatabase() {
        ThreadPool.executeSingle(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    List<MessageListItem> itemList = toMessageItems(MessageListStore.queryAll());
                    items.clear();
                    if (itemList != null) {
                        items.addAll(itemList);
                    }
                    sortAndReindex();
                    EventBus.getDefault().post(new MessageListChangedEvent(0));
                }
            }
        });
    }

    /**
     * Every item must have a non-null unreadCount, because it is unboxed in the sum.
     */
    public int getTotalUnreadCount() {
        if (items == null) {
            return 0;
        }

        int unreadCount = 0;
        for (MessageListItem item : items) {
            unreadCount += item.unreadCount;
        }

        return unreadCount;
    }


    /**
     * Writes the database first, then the cached item. The change event is posted only when the id
     * is already in the index.
     */
    public void updateUnreadCount(final String messageId, final int unreadCount) {
        ThreadPool.executeSingle(new Runnable() {
            @Override
            public void run() {
                MessageListStore.setUnreadCount(messageId, unreadCount);
                if (indexByMessageId.containsKey(messageId)) {
                    int index = indexByMessageId.get(messageId);
                    MessageListItem updateItem = items.get(index);
                    if (updateItem != null) {
                        updateItem.unreadCount = unreadCount;
                    }
                    EventBus.getDefault().post(new MessageListChangedEvent(0));
                }
            }
        });

    }

    /**
     * Reads and writes the database on the caller's thread. An existing unread count of 3 becomes
     * 4 when isUnread is true; otherwise the count is reset to 0. The draft is always reset to 0.
     */
    public void saveMessage(String messageId, int messageType, String content, long time, String title,
                            String talker, String talkerUid, boolean isUnread) {
        MessageListItem item = new MessageListItem();
        item.messageId = messageId;
        item.messageType = messageType;
        item.content = content;
        item.time = time;
        item.title = title;
        item.talker = talker;
        item.talkerUid = talkerUid;
        item.draft = 0;
        MessageListItem existedItem = MessageListStore.queryLatest(MessageListDao.Properties.MessageId.eq(item.messageId));
        int unreadCount = 1;
        WhereCondition[] where = null;
        // Existing rows are updated by messageId. Without a match, saveItem inserts a new row.
        if (existedItem != null) {
            unreadCount = existedItem.unreadCount + 1;
            where = new WhereCondition[]{MessageListDao.Properties.MessageId.eq(item.messageId)};
        }

        if (isUnread) {
            item.unreadCount = unreadCount;
        } else {
            item.unreadCount = 0;
        }
        MessageListStore.saveItem(item, where);
        upsert(item);
    }

    /**
     * Sorts an array-backed copy, because the iterator of a CopyOnWriteArrayList does not support
     * set. The positions are then rebuilt from the new order.
     */
    private void sortAndReindex() {
        List<MessageListItem> list = Arrays.asList(items.toArray(new MessageListItem[]{}));
        Collections.sort(list);
        items.clear();
        items.addAll(list);
        int function = 0;
        for (MessageListItem item : items) {
            indexByMessageId.put(item.messageId, function++);
        }
    }

    /**
     * An existing entry is overwritten in place. A new entry is a copy, so the caller's object
     * never ends up in items.
     */
    private void upsert(MessageListItem item) {
        if (null == item) {
            return;
        }

        synchronized (lock) {
            if (indexByMessageId.containsKey(item.messageId)) {
                int index = indexByMessageId.get(item.messageId);
                MessageListItem updateItem = items.get(index);
                MessageListItem.copyFields(item, updateItem);
            } else {
                MessageListItem addItem = new MessageListItem();
                MessageListItem.copyFields(item, addItem);
                items.add(addItem);
            }

            sortAndReindex();
            EventBus.getDefault().post(new MessageListChangedEvent(0));
        }

    }

    /**
     * messageLists must not be null, because it is iterated directly.
     */
    private List<MessageListItem> toMessageItems(List<MessageList> messageLists) {
        List<MessageListItem> itemList = new ArrayList<>();
        for (MessageList messageList : messageLists) {
            itemList.add(MessageListItem.fromMessageList(messageList));
        }
        return itemList;
    }


    /**
     * BACKGROUND mode delivers off the main thread. Logout clears only memory and leaves the
     * database rows.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(LoginEvent event) {
        switch (event.type) {
            case LOGIN_SUCCESS: {
                loadFromDatabase();
                break;
            }
            case LOGOUT: {
                items.clear();
                indexByMessageId.clear();
                EventBus.getDefault().post(new MessageListChangedEvent(0));
                break;
            }

            default: {
                break;
            }
        }
    }
}
