/*
 * Carries one list refresh event: refreshType says what changed, typeForList says which list, and
 * order, topType and topTime describe pinning. The two query methods match only group-list events
 * that carry a full list refresh or a deletion.
 */
package com.netease.ccrecordlive.activity.living.model.fans;

public class ListManager {
    public static final int TYPE_GROUP = 1;

    public static final int REFRESH_LIST = 0;
    public static final int REFRESH_ADD = 1;
    public static final int REFRESH_DEL = 2;
    public static final int REFRESH_UPDATE = 3;

    public static final int REFRESH_TIMEOUT = 5;

    public static final int REFRESH_SORT = 4;

    public static final int REFRESH_UPDATE_TITLE = 6;

    public static final int REFRESH_CREATE_NEW_GROUP = 7;

    public static final int REFRESH_GROUP_BY_ROLE_CHANGE = 8;//群身份变化刷群列表

    public static final int ORDER_NOT_TOP_CHAT = 0;//未置顶聊天项
    public static final int ORDER_TOP_CHAT = 1;//置顶聊天项

    public static final int TOP_SINGLE = 1;
    public static final int TOP_GROUP = 0;
    /**
     * A new event defaults to a full list refresh.
     */
    public int refreshType = REFRESH_LIST;
    public int order;
    public int topType;//1:single 0:group 表示群与单人的置顶标记
    public long topTime;
    public boolean isDraftRefresh = false;
    public String itemid;//ID
    public String itemTitle;//标题

    /**
     * Compared with TYPE_GROUP or TYPE_MESSAGELIST; the default of 0 matches neither.
     */
    public int typeForList;

    public boolean isGroupsUpdated() {
        return typeForList == TYPE_GROUP && refreshType == REFRESH_LIST;
    }

    public boolean isGroupDel() {
        return typeForList == TYPE_GROUP && refreshType == REFRESH_DEL;
    }

    public static final int TYPE_MESSAGELIST = 3;

}
