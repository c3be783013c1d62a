/*
 * Holds one row of the MESSAGE_LIST table as a plain mutable object that MessageListDao fills from
 * a cursor and reads when binding statements. The ten-argument constructor takes the columns in
 * the same order as the DAO's property ordinals, and readEntity relies on that order. Every field
 * except messageTime is a boxed type, so null stands for a NULL column. messageTime is a primitive
 * long because its column is NOT NULL, so it defaults to 0 rather than null.
 */
package greendao.user;

/**
 * Entity mapped to table "MESSAGE_LIST" (greenDAO 2.1 schema of the user database).
 */
public class MessageList {

    /**
     * Row key. It stays null until the DAO inserts the entity and writes back the SQLite row id.
     */
    private Long id;
    private String messageId;
    private String messageTitle;
    private String messageContent;
    /**
     * Primitive, so it can never be null, which matches the NOT NULL MESSAGE_TIME column. An
     * entity built without a time is stored with 0.
     */
    private long messageTime;
    private String messageTalker;
    private String messageTalkerUid;
    private Integer messageType;
    private Integer messageUnreadCount;
    private Integer draft;

    public MessageList() {
    }

    public MessageList(Long id) {
        this.id = id;
    }

    /**
     * The arguments must stay in this order: id, messageId, title, content, time, talker, talker
     * uid, type, unread count, draft. This is the cursor column order that
     * MessageListDao.readEntity passes in.
     */
    public MessageList(Long id, String messageId, String messageTitle, String messageContent, long messageTime, String messageTalker, String messageTalkerUid, Integer messageType, Integer messageUnreadCount, Integer draft) {
        this.id = id;
        this.messageId = messageId;
        this.messageTitle = messageTitle;
        this.messageContent = messageContent;
        this.messageTime = messageTime;
        this.messageTalker = messageTalker;
        this.messageTalkerUid = messageTalkerUid;
        this.messageType = messageType;
        this.messageUnreadCount = messageUnreadCount;
        this.draft = draft;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageTalker() {
        return messageTalker;
    }

    public void setMessageTalker(String messageTalker) {
        this.messageTalker = messageTalker;
    }

    public String getMessageTalkerUid() {
        return messageTalkerUid;
    }

    public void setMessageTalkerUid(String messageTalkerUid) {
        this.messageTalkerUid = messageTalkerUid;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public Integer getMessageUnreadCount() {
        return messageUnreadCount;
    }

    public void setMessageUnreadCount(Integer messageUnreadCount) {
        this.messageUnreadCount = messageUnreadCount;
    }

    public Integer getDraft() {
        return draft;
    }

    public void setDraft(Integer draft) {
        this.draft = draft;
    }
}
