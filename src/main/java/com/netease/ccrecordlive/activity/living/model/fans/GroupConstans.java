/*
 * Shared integer codes and SQL fragments for group lists, notification read state, member roles,
 * push preferences, chat restrictions and join checks. The SQL strings are partial WHERE and ORDER
 * BY clauses built from these codes.
 */
package com.netease.ccrecordlive.activity.living.model.fans;

public class GroupConstans {
    /**
     * The concatenation makes this the clause notification_state=2, which selects unread rows.
     */
    public final static String SQL_WHERE_UNREAD = "notification_state=" + GroupConstans.NOTIFICATION_STATE_UNREAD;
    public final static String SQL_ORDERBY = "id desc";
    /**
     * limit 0,1 keeps only the first row of the descending order, the one with the highest id.
     */
    public final static String SQL_ORDERBY_LIMIT = "id desc limit 0,1";

    //1：通知 2：群组
    public final static int GROUPLIST_NOTIFICATION = 1;
    public final static int GROUPLIST_GROUP = 2;

    //1:消息已读 2:消息未读
    public final static int NOTIFICATION_STATE_READED = 1;
    public final static int NOTIFICATION_STATE_UNREAD = 2;

    /***
     * 群身份
     * 1：普通成员
     * 4：代表管理员,
     * 7：代表群主
     */
    public final static int GROUP_MEMBER = 1;
    public final static int GROUP_MANAGER = 4;
    public final static int GROUP_OWER = 7;

    /***
     * 消息推送提醒类型
     * 0:初始值。（未设置）
     * 1:收消息并提醒。
     * 2:收消息，不提醒。
     * 3:不再接收。
     */

    public final static int GROUP_NOTIFY_INI = 0;
    public final static int GROUP_NOTIFY_RECEIVE_AND_NOTIFY = 1;
    public final static int GROUP_NOTIFY_RECEIVE = 2;
    public final static int GROUP_NOTIFY_FORBID = 3;

    /***
     * 群操作设置=0:允许聊天周 img=0link=0
     * 群操作设置=1:禁止聊天周 img=1link=1
     */
    public final static int GROUP_SETTING_ALLOW = 0;
    /**
     * Shared by the chat, image and link restriction settings.
     */
    public final static int GROUP_SETTING_DISALLOW = 1;

    /**
     * 申请类型
     * join_check=0: 允许任何人加入
     * join_check=1: 需要验证
     * join_check=2: 拒绝任何人加入
     */
    public final static int GROUP_VERIFY_ALLOW = 0;
    public final static int GROUP_VERIFY = 1;
    public final static int GROUP_VERIFY_REJECT = 2;
}
