/*
 * Holds one chat message, parsed from a JSON object whose fields use numeric string keys.
 * parseChatMessage fills the sender fields and reads badge data from a nested JSON string. It then
 * decides between a custom face message and a plain text message, and builds the styled content
 * through ChannelMessageUtils. copy makes a partial copy that shares the styled span with the
 * source.
 */
package com.netease.ccrecordlive.activity.living.model.chat;

import android.text.Spanned;

import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.activity.living.helper.ChannelMessageUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.message.RoomManager;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用于临时记录一条聊天信息的数据结构
 */
public class MessageModel implements Serializable {
    /**
     * parseChatMessage only ever assigns TYPE_CUSTOM_FACE or TYPE_CHAT.
     */
    public static final int TYPE_CHAT = 0;              //遗留的聊天类型
    public static final int TYPE_GIFT = 1;              //遗留的礼物类型
    public static final int TYPE_CUSTOM_FACE = 2;       //遗留的自定义表情类型

    public static final int TYPE_RES_N_MSG = 3;         //资源位有适应高度大小跑马灯
    public static final int TYPE_RES_V_MSG = 4;         //资源位没有适应高度大小跑马灯
    public static final int TYPE_NORMAL_MSG = 5;        //混播场景普通消息
    public static final int TYPE_SYS_ICON_MSG = 6;      //混播场景顶部隐身marquee样式

    //以下为不区分混播合一场景，相关数据保存字段
    public int type; //聊天类型
    public String uid; //uid
    public int role; //身份
    public String nickName; //昵称
    public int wealth; //等级
    public int vip; //官方vip
    public int protector; //贵族等级
    public String time; // 服务器发送的时间
    public MessageFormat chat; // 文本聊天

    //以下为旧版混播场景，不区分混播合一场景，相关数据保存字段
    public Spanned gift; // 礼物
    public boolean defaultMsg;
    public Spanned generalMsg;

    public int nameplateID; //名牌ID
    public int badgeLevel; // 勋章等级
    public String badgeName; // 勋章名称
    public String pUrl; // picture url
    public int pType; // 0为广播图片，1为关键字替换图片
    public int official; //是否是官方账号
    public boolean isStealth = false; //是否是隐身身份

    //以下为不区分混播合一场景，相关数据保存字段，谨慎修改，聊天发送处序列化保存状态
    public GiftMessageModel giftMsg; // 礼物聊天（谨慎修改，聊天处序列化保存状态）
    public Spanned customFaceMsg; // 表情聊天
    public String chatContent; // 聊天消息内容（换行已替换为空格）
    //以下字段谨慎修改，聊天发送处序列化保存状态
    public int anchorMgr;// 1 表示消息发送者是管理者，根据 MessageModel.uid 进行判断

    /**
     * Copies the identity, level, badge and picture fields and the gift span. official,
     * defaultMsg, generalMsg, giftMsg, customFaceMsg, chatContent and anchorMgr are not copied and
     * stay at their defaults. Returns null for null input.
     */
    public static MessageModel copy(MessageModel msg) {
        if (msg == null) {
            return null;
        }

        MessageModel msgCopy = new MessageModel();
        msgCopy.nickName = msg.nickName;
        msgCopy.type = msg.type;
        msgCopy.role = msg.role;
        msgCopy.protector = msg.protector;
        msgCopy.vip = msg.vip;
        msgCopy.wealth = msg.wealth;
        msgCopy.uid = msg.uid;
        msgCopy.time = msg.time;
        msgCopy.gift = msg.gift;
        msgCopy.nameplateID = msg.nameplateID;
        msgCopy.badgeLevel = msg.badgeLevel;
        msgCopy.badgeName = msg.badgeName;
        msgCopy.pType = msg.pType;
        msgCopy.pUrl = msg.pUrl;
        msgCopy.isStealth = msg.isStealth;

        // The chat part gets a new MessageFormat holding the same content and the same span
        // object. Its link, emoji list, offsets and hasCcFaces start at their defaults.
        if (msg.chat != null) {
            MessageFormat chatCopy = new MessageFormat();
            chatCopy.content = msg.chat.content;
            chatCopy.spann = msg.chat.spann; //浅复制，后续使用中保持Spann对象不变
            msgCopy.chat = chatCopy;
        }

        return msgCopy;
    }

    /**
     * 缓存聊天信息，并基于此信息构建聊天的SpannableString文本
     * @param dataResponse 传入的聊天JSON对象
     * @return 程序自动构建的聊天信息对象
     */
    public static MessageModel parseChatMessage(JSONObject dataResponse) {
        // Only a null object is ignored; it yields null, so callers must handle a null result.
        if (ignoreChatMessage(dataResponse)) {
            return null;
        }

        String nickName = dataResponse.optString("197");
        // \r\n is replaced before \n so a Windows line break becomes one space, not two; for
        // example "a\r\nb" becomes "a b".
        String chatContent = dataResponse.optString("4").replaceAll("\r\n", " ").replaceAll("\n", " ");

        MessageModel message = new MessageModel();
        message.nickName = nickName;
        message.uid = dataResponse.optString("129");
        message.time = dataResponse.optString("5");
        message.role = dataResponse.optInt("146");
        message.vip = dataResponse.optInt("29");
        message.protector = dataResponse.optInt("30");
        message.wealth = dataResponse.optInt("28");
        message.nameplateID = dataResponse.optInt("35");
        message.pUrl = dataResponse.optString("251");
        message.pType = dataResponse.optInt("250");
        message.official = dataResponse.optInt("9");
        message.isStealth = dataResponse.optInt("151") == 1;//是否是隐身身份

        //解析勋章相关信息
        String ext = dataResponse.optString("99");
        // Badge level and name come from the badgeInfo object inside the JSON string under key 99.
        // An empty string skips this step and leaves level 0 and name null.
        if (StringUtils.isNotEmpty(ext)) {
            JSONObject extJson = StringUtils.toJsonObject(ext);
            JSONObject badgeInfo = extJson.optJSONObject("badgeInfo");
            if (badgeInfo != null) {
                message.badgeLevel = badgeInfo.optInt("level");
                message.badgeName = badgeInfo.optString("badgename");
            }
        }

        // An image from key 37 takes priority. Only when it is empty is a URL looked up from the
        // rule JSON under key 42, passing the message with its fields already filled.
        String img = dataResponse.optString("37");
        if (StringUtils.isEmpty(img)) {
            String rule = dataResponse.optString("42");
            if (StringUtils.isNotEmpty(rule)) {
                JSONObject ruleJson = StringUtils.toJsonObject(rule);
                //关键字，url替换
                img = ChannelMessageUtils.getBusinessFacePngUrl(ruleJson, message);
            }
        }

        message.defaultMsg = false;
        // Runs after uid is set because the manager check uses the parsed uid; 1 marks a manager
        // and 0 anyone else.
        message.anchorMgr = RoomManager.getInstance().isManager(message.uid) ? 1 : 0;

        // A non-empty image makes this a custom face message, leaving chatContent and chat null.
        // Otherwise the cleaned text is stored in chatContent before the chat span is built from
        // the message.
        if (StringUtils.isNotEmpty(img)) {
            //自定义表情对应的消息
            message.type = TYPE_CUSTOM_FACE;
            message.customFaceMsg = ChannelMessageUtils.buildCustomFaceMessage(AppContext.getInstance(), message, img);
        } else {
            //普通文本消息
            message.type = TYPE_CHAT;
            message.chatContent = chatContent;
            message.chat = ChannelMessageUtils.buildChatMessage(AppContext.getInstance(), message);
        }
        return message;
    }

    /**
     * 检测当前聊天数据是否可以忽略
     * @param dataResponse 传入的聊天JSON对象
     * @return 是否忽略当前聊天数据
     */
    private static boolean ignoreChatMessage(JSONObject dataResponse) {
        return dataResponse == null;
    }

}
