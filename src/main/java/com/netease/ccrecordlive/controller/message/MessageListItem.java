/*
 * In-memory form of a message-list row, converted to and from the MessageList database entity and
 * ordered newest first. toMessageList and fromMessageList map the same nine fields one to one.
 * copyFields copies them between two items. compareTo orders items by time in descending order.
 */
package com.netease.ccrecordlive.controller.message;

import greendao.user.MessageList;

public class MessageListItem implements Comparable {
    public String messageId;
    public String title;
    public String content;
    public long time;
    public Integer messageType;
    public String talker;
    public String talkerUid;
    public Integer unreadCount;
    public Integer draft;


    /**
     * Implements raw Comparable, so passing anything other than a MessageListItem throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return this.compareByTime((MessageListItem) o);
    }

    public static MessageList toMessageList(MessageListItem item) {
        MessageList messageList = new MessageList();
        messageList.setMessageId(item.messageId);
        messageList.setMessageTitle(item.title);
        messageList.setMessageContent(item.content);
        messageList.setMessageTime(item.time);
        messageList.setMessageTalker(item.talker);
        messageList.setMessageTalkerUid(item.talkerUid);
        messageList.setMessageType(item.messageType);
        messageList.setMessageUnreadCount(item.unreadCount);
        messageList.setDraft(item.draft);

        return messageList;
    }

    public static MessageListItem fromMessageList(MessageList item) {
        MessageListItem messageListItem = new MessageListItem();
        messageListItem.title = item.getMessageTitle();
        messageListItem.content = item.getMessageContent();
        messageListItem.time = item.getMessageTime();
        messageListItem.messageId = item.getMessageId();
        messageListItem.talker = item.getMessageTalker();
        messageListItem.talkerUid = item.getMessageTalkerUid();
        messageListItem.unreadCount = item.getMessageUnreadCount();
        messageListItem.draft = item.getDraft();
        messageListItem.messageType = item.getMessageType();

        return messageListItem;
    }

    /**
     * Overwrites all nine fields of toItem, including messageId, while keeping the toItem object
     * itself.
     */
    public static void copyFields(MessageListItem fromItem, MessageListItem toItem) {
        toItem.messageId = fromItem.messageId;
        toItem.title = fromItem.title;
        toItem.content = fromItem.content;
        toItem.time = fromItem.time;
        toItem.unreadCount = fromItem.unreadCount;
        toItem.talker = fromItem.talker;
        toItem.talkerUid = fromItem.talkerUid;
        toItem.messageType = fromItem.messageType;
        toItem.draft = fromItem.draft;
    }

    /**
     * Sorts newer items first: an item with time 100 compared to one with time 200 returns 1, so
     * it is placed after the one with time 200. Equal times return 0.
     */
    public int compareByTime(MessageListItem compareItem) {
        if (this.time < compareItem.time) {
            return 1;
        }

        if (this.time > compareItem.time) {
            return -1;
        }

        return 0;
    }

}
