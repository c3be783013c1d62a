/*
 * Builds the styled text lines for the live-room chat list: chat, custom-face, plain, enter-room,
 * gift, gift-combo and game-stream messages. Each builder first joins a plain string. In it, every
 * badge is a placeholder "[icon] ", or "1 " for the room-manager mark. The builder wraps that
 * string in a SpannableString subclass and walks the same pieces in the same order to work out
 * offsets, then lays image, text-on-image, wealth and color spans over the placeholders. Helpers
 * map numeric role, nobility, guard and login codes to drawables, size drawables, and turn
 * "[emts]", "[img]" and "#n" markup into emoji or link spans. State shared across calls is static:
 * the compiled patterns, the guard drawable table and the wealth threshold read when the class is
 * initialised.
 */
package com.netease.ccrecordlive.activity.living.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.netease.cc.common.log.Log;
import com.netease.cc.dynamicimgspan.drawable.InvalidatableDrawable;
import com.netease.cc.dynamicimgspan.span.ProxyImageSpan;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.wealth.WealthConfig;
import com.netease.cc.wealth.WealthLevelDrawable;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.model.BusinessFaceConfigInfo;
import com.netease.ccrecordlive.activity.living.model.BusinessFaceConfigModel;
import com.netease.ccrecordlive.activity.living.model.chat.GiftMessageModel;
import com.netease.ccrecordlive.activity.living.model.chat.MessageFormat;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;
import com.netease.ccrecordlive.activity.living.model.chat.UrlImage;
import com.netease.ccrecordlive.activity.living.model.chat.face.Emoji;
import com.netease.ccrecordlive.activity.living.model.chat.face.EmojiSmiley;
import com.netease.ccrecordlive.activity.living.model.chat.face.EmojiVipChatInfo;
import com.netease.ccrecordlive.activity.living.model.chat.span.SerializableSpannableString;
import com.netease.ccrecordlive.activity.living.model.chat.span.UpperImageSpan;
import com.netease.ccrecordlive.activity.living.model.chat.span.UrlImageSpanned;
import com.netease.ccrecordlive.activity.living.model.chat.span.VerticalImageSpan;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stateless helper: every member is static, and each builder returns a new span object without
 * touching anything shared except the static tables above.
 */
public class ChannelMessageUtils {

    /**
     * Wealth threshold read once when the class is initialised. A sender whose wealth is at or
     * above it gets a wealth badge in the chat, custom-face, enter-room and gift-combo builders.
     */
    public static final int RICH_LEVEL = WealthConfig.getMinWealthLevel();
    /**
     * The lazy [\s\S]*? lets the body cross line breaks and stop at the first closing tag, so two
     * tags on one line give two matches. Group 1 is the body; parseEmojiSpans treats its first
     * space-separated token as the emoji tag.
     */
    public static final Pattern emtsPattern = Pattern.compile("\\[emts\\]([\\s\\S]*?)\\[\\/emts\\]", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the text between [img] and [/img]. The same pattern blanks image tags in chat
     * text and places link spans over the tags that are left.
     */
    public static final Pattern imgPattern = Pattern.compile("\\[img\\]([\\s\\S]*?)\\[/img\\]", Pattern.CASE_INSENSITIVE);
    /**
     * Captures the body between [roomlink] and [/roomlink], case-insensitively and across line
     * breaks, stopping at the first closing tag.
     */
    public static final Pattern roomLinkPattern = Pattern.compile("\\[roomlink\\]([\\s\\S]*?)\\[/roomlink\\]", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a bracketed run of digits; because of the *, an empty "[]" matches as well.
     */
    public static final Pattern numberTagPattern = Pattern.compile("\\[[0-9]*]", Pattern.CASE_INSENSITIVE);
    /**
     * A '#' followed by one or more digits; replaceHashEmojis parses the digits and keeps only ids
     * 0 to 169.
     */
    private static final Pattern hashTagPattern = Pattern.compile("#[0-9]+", Pattern.CASE_INSENSITIVE);

    /**
     * Indexed by guard level. Slot 0 holds 0 as a sentinel, so levels 1 to 15 map straight to
     * their drawable, and getGuardDrawableId turns any other level into 0.
     */
    static int[] guardDrawableIds = {0, R.drawable.guard_1, R.drawable.guard_2, R.drawable.guard_3, R.drawable.guard_4, R.drawable.guard_5, R.drawable.guard_6, R.drawable.guard_7, R.drawable.guard_8, R.drawable.guard_9, R.drawable.guard_10, R.drawable.guard_11, R.drawable.guard_12, R.drawable.guard_13, R.drawable.guard_14, R.drawable.guard_15};

    /**
     * 取业务表情配置中的大图地址
     */
    public static String getBusinessFacePngUrl(JSONObject json, MessageModel model) {
        // Only payloads whose "type" is 1 are looked up. A null json or any other type falls
        // through to the final null.
        if (json != null && json.optInt("type") == 1) {
            JSONObject data = json.optJSONObject("data");
            // Both ids must be present. Together they select one entry of the business face
            // config, whose large PNG URL is returned. The result is null when the config or the
            // entry is missing.
            if (data != null && data.has("pack_id") && data.has("emoji_id")) {
                BusinessFaceConfigInfo info = BusinessFaceConfigManager.getInstance().getConfigInfo();
                if (info != null) {
                    BusinessFaceConfigModel config = info.getBusinessFaceConfigById(data.optString("pack_id"),
                            data.optString("emoji_id"));
                    if (config != null) {
                        return config.pngBig;
                    }
                }
            }
        }
        return null;
    }

    public static int getGuardDrawableId(int guardLevel) {
        // Example: level 3 returns guardDrawableIds[3]. Level 0, a negative level, or 16 and above
        // return 0, which callers read as "no badge".
        if (guardLevel < 1 || guardLevel >= guardDrawableIds.length) {
            return 0;
        }

        return guardDrawableIds[guardLevel];
    }

    /**
     * Rewrites "#n" codes into the text of the matching emoji for ids 0 to 169, unless the code is
     * directly followed by [/emts]. Ids are zero-padded to three digits, so "#5" and "#005" both
     * look up "#005". Codes with no emoji are left as written.
     */
    public static String replaceHashEmojis(String str) {

        String replaceString;
        // The matcher keeps scanning the string it was created with while str is rebuilt, so match
        // positions are in original coordinates. replaceCount holds the total length change so far
        // and shifts those positions into the current str.
        Matcher hashTagMatcher = hashTagPattern.matcher(str);
        int replaceCount = 0;

        while (hashTagMatcher.find()) {
            String originConverter = hashTagMatcher.group();

            // 取 # 后的表情编号
            int id = StringUtils.parseInt(originConverter.substring(1), -1);
            // Ids outside 0 to 169 are skipped untouched, and so are digit runs that parseInt
            // cannot handle, since it falls back to -1 (for example on overflow).
            if (id < 0 || id > 169) {
                continue;
            }

            // 后面紧跟 [/emts] 的编号不替换
            int sourceIndex = hashTagMatcher.end() < str.length() ? (hashTagMatcher.end() + replaceCount) : 0;
            String sourceStr = hashTagMatcher.end() < str.length() ? str.substring(sourceIndex) : "";
            if (sourceStr.startsWith("[/emts]")) {
                continue;
            }

            // Locale.US keeps the digits ASCII; for example, id 7 becomes "#007" and 123 stays
            // "#123".
            String tag = String.format(Locale.US, "#%03d", id);
            Emoji curEmoji = EmojiSmiley.getEmojiByTag(tag);

            if (curEmoji == null) {
                continue;
            }

            String emoji = curEmoji.value;

            // Each CRLF inside the emoji value becomes a single space, so the inserted text is one
            // character shorter per line break.
            replaceString = emoji.replace("\r\n", " ");
            // Example: for "#5 hi #6", if "#005" maps to a 3-char value, replaceCount grows by 3 -
            // 2 = 1. The "#6" found at original index 6 is then replaced starting from index 7 of
            // the current string.
            int tempStart = hashTagMatcher.start() + replaceCount;
            replaceCount += (replaceString.length() - originConverter.length());
            // Searching from tempStart instead of 0 stops an earlier identical code, such as one
            // that was skipped because [/emts] follows it, from being replaced in place of this
            // one.
            str = replaceFirstOccurrence(str, originConverter, replaceString, tempStart);
        }

        return str;
    }

    /**
     * Replaces only the first occurrence of target at or after startPos. Example: ("a#1b#1", "#1",
     * "X", 3) gives "a#1bX". The source comes back unchanged for a null source or target, a start
     * outside 0 to length - 1, or no match.
     */
    private static String replaceFirstOccurrence(String source, String target, String replacement, int startPos) {

        if (source == null || target == null || startPos < 0 || startPos >= source.length()) {
            return source;
        }

        // indexOf starting at startPos means text before startPos is never searched, even if it
        // holds the same target.
        int index = source.indexOf(target, startPos);
        if (index != -1) {
            return source.substring(0, index) + replacement + source.substring(index + target.length());
        }
        // 找不到目标字符串，返回原始字符串
        return source;
    }

    public static UrlImageSpanned applyColorSpan(UrlImageSpanned span, int start, int end, String colorValue) {
        // Color.parseColor accepts strings such as "#RRGGBB" and throws IllegalArgumentException
        // for one it cannot parse; the int result then goes through the int overload.
        return applyColorSpan(span, start, end, Color.parseColor(colorValue));
    }

    private static UrlImageSpanned applyColorSpan(UrlImageSpanned span, int start, int end, int colorValue) {
        // The cast back holds because the SpannableString overload returns the same object it was
        // given, or null.
        return (UrlImageSpanned) applyColorSpan((SpannableString) span, start, end, colorValue);
    }

    private static SpannableString applyColorSpan(SpannableString span, int start, int end, String colorValue) {
        return applyColorSpan(span, start, end, Color.parseColor(colorValue));
    }

    /**
     * Adds one ForegroundColorSpan over [start, end) and returns the same object; a null span
     * comes back as null. Builders often color a wide range first and then add narrower color
     * spans over parts of it.
     */
    private static SpannableString applyColorSpan(SpannableString span, int start, int end, int colorValue) {
        if (span == null) {
            return span;
        }

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the color. start and
        // end must lie within the text, or setSpan throws.
        span.setSpan(new ForegroundColorSpan(colorValue), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Image span over [start, end) that stands in for the covered characters. With a null drawable
     * nothing is set, so the placeholder characters stay visible as text.
     */
    private static UrlImageSpanned applyImageSpan(UrlImageSpanned span, int start, int end, Drawable drawable) {
        return (UrlImageSpanned) applyVerticalImageSpan(span, start, end, drawable);
    }

    private static UrlImageSpanned applyImageSpanWithLog(UrlImageSpanned span, int start, int end, Drawable drawable, String msg) {
        // Logs msg as an error only when the drawable is missing, so a failed badge lookup is
        // recorded while the line is still built.
        if (drawable == null && msg != null) {
            Log.e("ChannelMessageUtils", msg, true);
        }

        return applyImageSpan(span, start, end, drawable);
    }

    /**
     * Like applyVerticalImageSpan, but the VerticalImageSpan also draws a text label on the image
     * (the badge name) with the given size, alignment, padding and offsets. Nothing is added for a
     * null span or drawable.
     */
    private static UrlImageSpanned applyVerticalTextSpan(UrlImageSpanned span, int start, int end, Drawable drawable, String text,
                                                         float textSize, Paint.Align align, int textPadding, int textOffsetX, int textOffsetY) {

        if (span == null || drawable == null) {
            return span;
        }

        // Bounds are set before the span is created so the span measures the resource at its
        // natural size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        VerticalImageSpan vis = new VerticalImageSpan(drawable);
        vis.setText(text, textSize, align, textPadding, textOffsetX, textOffsetY);
        span.setSpan(vis, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private static SpannableString applyVerticalImageSpan(SpannableString span, int start, int end, Drawable drawable) {
        if (drawable == null || span == null) {
            return span;
        }

        // Without these bounds the drawable could still have empty bounds when the span lays it
        // out.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        span.setSpan(new VerticalImageSpan(drawable), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Log-then-apply variant for plain SpannableString callers, such as the enter-room builders.
     */
    private static SpannableString applyVerticalImageSpanWithLog(SpannableString span, int start, int end, Drawable drawable, String msg) {
        if (drawable == null && msg != null) {
            Log.e("ChannelMessageUtils", msg, true);
        }
        return applyVerticalImageSpan(span, start, end, drawable);
    }

    /**
     * Shows a 21dp square default gift picture at once. It records the range and the gift URL as a
     * UrlImage of kind 0 on the span's URL image list. A null span is returned unchanged.
     */
    private static UrlImageSpanned applyGiftImage(UrlImageSpanned span, int start, int end, String url) {

        if (span == null) {
            return span;
        }

        // The size is given in dip and converted to pixels, so the placeholder keeps the same
        // physical size across screen densities.
        int size = DisplayUtils.dip2px(AppContext.getInstance(), 21.0F);
        Drawable defaultDrawable = AppResHelper.getDrawable(R.drawable.img_gift_default);
        defaultDrawable.setBounds(0, 0, size, size);
        span.addUrlImage(new UrlImage(start, end, url, 0));
        // The default picture's span covers exactly the range recorded in the UrlImage.
        span.setSpan(new VerticalImageSpan(defaultDrawable), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Raised counterpart of the vertical helpers, using UpperImageSpan with an upward offset; its
     * log call passes false where the other log helpers pass true. Callers must pass a
     * UrlImageSpanned, because the span is cast to that type on return.
     */
    private static UrlImageSpanned applyUpperImageSpan(SpannableString span, int start, int end, Drawable drawable, String msg, int ringUpOffset) {
        if (drawable == null && msg != null) {
            Log.e("ChannelMessageUtils", msg, false);
        }

        if (span == null || drawable == null) {
            return (UrlImageSpanned) span;
        }

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // ringUpOffset goes straight to UpperImageSpan; the builders in this class pass 1.
        span.setSpan(new UpperImageSpan(drawable, ringUpOffset), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return (UrlImageSpanned) span;
    }

    /**
     * Raised, text-on-image variant, used for the badge-level icon in custom-face messages.
     */
    private static UrlImageSpanned applyUpperTextSpan(UrlImageSpanned span, int start, int end, Drawable drawable, String text,
                                                      float textSize, Paint.Align align, int textPadding, int textOffsetX, int textOffsetY, int ringUpOffset) {

        if (span == null || drawable == null) {
            return span;
        }

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        UpperImageSpan vis = new UpperImageSpan(drawable, ringUpOffset);
        // The label parameters are handed to setText in the order given by the caller.
        vis.setText(text, textSize, align, textPadding, textOffsetX, textOffsetY);
        span.setSpan(vis, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 根据图片高度对图片进行缩放的方法
     *
     * @param drawable             需要缩放的图片资源
     * @param maxImageHeightInDimn 希望显示的高度(dp)
     * @return 缩放后的图片资源
     */
    public static Drawable scaleDrawable(Drawable drawable, int maxImageHeightInDimn) {
        // Caps the width at 78dp in pixels; scaleDrawableBounded does the sizing.
        return scaleDrawableBounded(drawable, maxImageHeightInDimn, DisplayUtils.dip2px(78));
    }

    /**
     * Keeps the aspect ratio at the requested height and clips the width to maxImageWidth, so a
     * wide image is squeezed, not shrunk further. Example: intrinsic 100x50 gives a ratio of 2,
     * and if dip2px(20) is 40 the bounds become 80x40 unless maxImageWidth is smaller. A null
     * drawable or non-positive limits leave the drawable untouched.
     */
    public static Drawable scaleDrawableBounded(Drawable drawable, int maxImageHeightInDimn, int maxImageWidth) {
        if (drawable != null && maxImageHeightInDimn > 0 && maxImageWidth > 0) {
            // A zero intrinsic height gives a ratio of 0, so the width becomes 0 rather than
            // dividing by zero.
            float dw    = drawable.getIntrinsicHeight() != 0 ? (float)drawable.getIntrinsicWidth() / (float)drawable.getIntrinsicHeight() : 0.0F;
            int targetHeight   = DisplayUtils.dip2px(maxImageHeightInDimn);
            // The cast truncates; for example, 40 * 1.33 = 53.2 becomes 53.
            int targetWidth = (int)((float)targetHeight * dw);
            drawable.setBounds(0, 0, Math.min(maxImageWidth, targetWidth), targetHeight);
        }
        return drawable;
    }

    public static String getNameplateTag(Context context, Integer uid, int nameplateID) {
        return "";
    }

    public static Drawable getWebLoginDrawable(int identity) {
        // Only identity 4000 has an icon; every other value returns null.
        switch (identity) {
            case 4000:
                return AppResHelper.getDrawable(R.drawable.icon_web_login);
        }
        return null;
    }

    /**
     * 贵族等级对应的标签图片
     */
    public static Drawable getNobilityDrawable(int nobility) {
        int drawableRes = 0;
        // Codes 1 and 2 share drawables with 100 and 200. Any unlisted code leaves drawableRes at
        // 0 and yields null, not a default badge.
        switch (nobility) {
            case 1:
            case 100:
                drawableRes = R.drawable.nobility_100;
                break;
            case 2:
            case 200:
                drawableRes = R.drawable.nobility_200;
                break;
            case 50:
                drawableRes = R.drawable.nobility_50;
                break;
            case 25:
                drawableRes = R.drawable.nobility_25;
                break;
            case 300:
                drawableRes = R.drawable.nobility_300;
                break;
            case 350:
                drawableRes = R.drawable.noble_medal_350;
                break;
        }
        return drawableRes == 0 ? null : AppResHelper.getDrawable(drawableRes);
    }

    public static Drawable getRoleDrawable(int role) {
        int drawableRes = 0;
        // Several role codes share a drawable (0 and 50, 450 and 500, 540 and 600). Unlisted roles
        // give null, which the builders log while the placeholder stays as text.
        switch (role) {
            case 0:
            case 50:
                drawableRes = R.drawable.role_0;
                break;
            case 100:
                drawableRes = R.drawable.role_100;
                break;
            case 200:
                drawableRes = R.drawable.role_200;
                break;
            case 300:
                drawableRes = R.drawable.role_300;
                break;
            case 400:
                drawableRes = R.drawable.role_400;
                break;
            case 450:
            case 500:
                drawableRes = R.drawable.role_450;
                break;
            case 540:
            case 600:
                drawableRes = R.drawable.role_600;
                break;
            case 550:
                drawableRes = R.drawable.role_550;
                break;
            case 800:
                drawableRes = R.drawable.role_800;
                break;
        }
        return drawableRes == 0 ? null : AppResHelper.getDrawable(drawableRes);
    }

    /**
     * 守护等级对应的标签图片
     */
    public static Drawable getProtectorDrawable(int protector) {
        int drawableRes;
        // Levels 1 to 15 load their drawable through getGuardDrawableId; any other level gives
        // null.
        if ((drawableRes = getGuardDrawableId(protector)) != 0)
            return AppResHelper.getDrawable(drawableRes);
        else
            return null;
    }

    /**
     * Builds a new span on every call, so each message line gets its own drawable objects.
     */
    public static ImageSpan createWealthSpan(int wealth) {
        WealthLevelDrawable wealthDrawable = new WealthLevelDrawable(wealth);
        InvalidatableDrawable wrapper = new InvalidatableDrawable(wealthDrawable);
        // The wrapper takes the inner drawable's bounds so both report the same size to the span.
        wrapper.setBounds(wealthDrawable.getBounds());
        return new ProxyImageSpan(wrapper, 5);
    }

    /**
     * 构建自定义表情消息，表情图片在加载完成前以占位文字显示
     */
    public static Spanned buildCustomFaceMessage(Context context, MessageModel model, String faceUrl) {
        // A null context or model gives null. model.uid must be non-null and, for Integer.parseInt
        // below, a decimal integer; otherwise an exception escapes.
        if (context == null || model == null) {
            return null;
        }
        String uid = model.uid;
        boolean stealth = model.isStealth;
        // A stealth sender is shown under a fixed localized name, and every badge below except the
        // stealth mark is suppressed.
        String nickName = stealth ? AppResHelper.getString(R.string.text_stealth) : model.nickName;
        int role = model.role;
        int vip = model.vip;
        int protector = model.protector;
        int level = model.badgeLevel;
        String levelName = model.badgeName;
        int nameplateID = model.nameplateID;
        int anchorMgr = model.anchorMgr;
        // isMe compares the sender's uid with the logged-in user's uid and only picks the name
        // color.
        boolean isMe = uid.equals(UInfoController.getInstance().uid);
        String nameplateTag = getNameplateTag(context, Integer.parseInt(uid), nameplateID);

        // Each badge is either the 7-character placeholder "[icon] " or empty. A span later covers
        // the 6 characters of "[icon]" and leaves the trailing space as a gap.
        String iconStealth = stealth ? "[icon] " : "";
        String iconManager = !stealth && role >= 450 ? "[icon] " : "";
        String iconNoble = !stealth && vip != 0 ? "[icon] " : "";
        String iconGuard = !stealth && protector != 0 ? "[icon] " : "";
        String iconNameplate = !stealth && !StringUtils.isEmpty(nameplateTag) ? "[icon] " : "";
        String iconBattalion = !stealth && level != 0 && levelName != null && !"".equals(levelName) ? "[icon] " : "";
        String iconWealth = !stealth && model.wealth >= RICH_LEVEL ? "[icon] " : "";
        // The owner mark is "1 "; its span covers only the "1".
        String ownerSymbol = !stealth && anchorMgr == 1 ? "1 " : "";
        String iconOfficial = !stealth && model.official == 1 ? "[icon] " : "";

        // This order must match the order of the span blocks below, since each offset is the
        // length of the pieces placed before it.
        String content = StringUtils.concat(
                iconOfficial,
                ownerSymbol,
                iconStealth,
                iconManager,
                iconNoble,
                iconGuard,
                iconNameplate,
                iconBattalion,
                iconWealth,
                nickName,
                " ：\r\n",
                " 表情加载中 ");

        UrlImageSpanned spann = new UrlImageSpanned(content);
        // strBuilder grows by each placeholder right after its span is set, so its length is the
        // start of the next piece. Example: with only official and manager badges, official covers
        // [0, 6) and manager [7, 13).
        StringBuilder strBuilder = new StringBuilder();
        int curPos;
        if (StringUtils.isNotEmpty(iconOfficial)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann = applyUpperImageSpan(spann, curPos, curPos + iconOfficial.length() - 1, AppResHelper.getDrawable(R.drawable.icon_chat_official), "icon_official", 1);
            strBuilder.append(iconOfficial);
        }
        if (StringUtils.isNotEmpty(ownerSymbol)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann = applyUpperImageSpan(spann, curPos, curPos + ownerSymbol.length() - 1, AppResHelper.getDrawable(R.drawable.icon_room_manager), "icon_room_manager", 1);
            strBuilder.append(ownerSymbol);
        }
        if (StringUtils.isNotEmpty(iconStealth)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann = applyUpperImageSpan(spann, curPos, curPos + iconStealth.length() - 1, AppResHelper.getDrawable(R.drawable.icon_stealth_small), "stealthStuff", 1);
            strBuilder.append(iconStealth);
        }
        if (StringUtils.isNotEmpty(iconManager)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann = applyUpperImageSpan(spann, curPos, curPos + iconManager.length() - 1, getRoleDrawable(role),
                    String.format("getCustomFaceMessage() --- find role(userRole: %d) drawable is null!", role), 1);
            strBuilder.append(iconManager);
        }
        if (StringUtils.isNotEmpty(iconNoble)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann = applyUpperImageSpan(spann, curPos, curPos + iconNoble.length() - 1, getNobilityDrawable(vip),
                    String.format("getCustomFaceMessage() --- find nobility(vip: %d) drawable is null!", vip), 1);
            strBuilder.append(iconNoble);
        }
        if (StringUtils.isNotEmpty(iconGuard)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann = applyUpperImageSpan(spann, curPos, curPos + iconGuard.length() - 1, getProtectorDrawable(protector),
                    String.format("getCustomFaceMessage() --- find protector(protector: %d) drawable is null!", protector), 1);
            strBuilder.append(iconGuard);
        }
        if (StringUtils.isNotEmpty(iconNameplate)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            // The nameplate is not drawn here; its range and tag are queued on the span as a
            // UrlImage of kind 6.
            spann.addUrlImage(new UrlImage(curPos, curPos + iconNameplate.length() - 1, nameplateTag, 6));
            strBuilder.append(iconNameplate);
        }
        if (StringUtils.isNotEmpty(iconBattalion)) {
            // Looks up a drawable named after the badge level. A missing resource yields 0 or less
            // and falls back to badge_lv0, with the badge name drawn on top.
            int drawableId = AppResHelper.getIdentifier(String.format("badge_lv%s", level), "drawable");
            curPos = StringUtils.totalLength(strBuilder.toString());
            int textSize = DisplayUtils.sp2px(AppContext.getInstance(), 10.0F);
            // The label is 10sp and shifted by -4.5dp, both converted to pixels for the current
            // display.
            int textOffsetY = DisplayUtils.dip2px(AppContext.getInstance(), -4.5F);
            spann = applyUpperTextSpan(spann, curPos, curPos + iconBattalion.length() - 1,
                    AppResHelper.getDrawable(drawableId <= 0 ? R.drawable.badge_lv0 : drawableId), levelName,
                    textSize, Paint.Align.CENTER, -1, textOffsetY, 0, 1);
            strBuilder.append(iconBattalion);
        }
        if (StringUtils.isNotEmpty(iconWealth)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            // Wealth badges use the ProxyImageSpan from createWealthSpan instead of a vertical or
            // raised image span.
            spann.setSpan(createWealthSpan(model.wealth), curPos, curPos + iconWealth.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strBuilder.append(iconWealth);
        }

        int nameStart = StringUtils.totalLength(strBuilder.toString());
        // The nickname and its " ：\r\n" suffix share one color range: #00c156 for the current
        // user, #45baed for everyone else.
        spann = applyColorSpan(spann, nameStart, nameStart + StringUtils.totalLength(nickName, " ：\r\n"),
                isMe ? "#00c156" : "#45baed");
        strBuilder.append(nickName).append(" ：\r\n");
        if (StringUtils.isNotEmpty(faceUrl)) {
            int faceStart = StringUtils.totalLength(strBuilder.toString());
            // The face range runs from just after the name line to content.length() - 1, covering
            // the loading text except its last space. With an empty faceUrl no UrlImage is queued
            // and the loading text stays as plain text.
            spann.addUrlImage(new UrlImage(faceStart, content.length() - 1, faceUrl, 5));
        }
        return spann;
    }

    /**
     * 构建聊天消息
     */
    public static MessageFormat buildChatMessage(Context context, MessageModel model) {
        // Unlike buildCustomFaceMessage there is no null guard: model, model.uid and
        // model.chatContent must be non-null.
        String uid = model.uid;
        String nickName = model.nickName;
        String rawMsgContent = model.chatContent;
        int anchorMgr = model.anchorMgr;
        int role = model.role;
        int wealth = model.wealth;
        int vip = model.vip;
        int protector = model.protector;
        int nameplateID = model.nameplateID;
        int level = model.badgeLevel;
        String levelName = model.badgeName;
        boolean stealth = model.isStealth;
        boolean isDefaultMsg = model.defaultMsg;

        // Owner mark "1 " only for a room manager (anchorMgr 1) who is not in stealth.
        String manage = stealth || anchorMgr != 1 ? "" : "1 ";
        final String OWNER_SYMBOL = manage;

        String nameplateTag = getNameplateTag(context, StringUtils.parseInt(uid), nameplateID);

        String iconStealth = stealth ? "[icon] " : "";
        nickName = stealth ? AppResHelper.getString(R.string.text_stealth) : nickName;
        String iconManager = stealth || role < 450 ? "" : "[icon] ";
        String iconNoble = stealth || vip == 0 ? "" : "[icon] ";
        String iconGuard = stealth || protector == 0 ? "" : "[icon] ";
        String iconNameplate = stealth || StringUtils.isEmpty(nameplateTag) ? "" : "[icon] ";
        String iconBattalion = stealth || (level == 0 || levelName == null || "".equals(levelName)) ? "" : "[icon] ";
        String iconWealth = stealth || wealth < RICH_LEVEL ? "" : "[icon] ";

        String iconOfficial = stealth ? "" : (model.official == 1 ? "[icon] " : "");

        MessageFormat format = new MessageFormat();
        // Checked on the raw text, before image tags are rewritten.
        format.hasCcFaces = rawMsgContent.contains("[emts]_cc_");
        // A space is appended before rewriting, and format.content ends up as the exact tail of
        // content, which the default-message color range below relies on.
        format.content = replaceImageTags(StringUtils.concat(rawMsgContent, " "));
        // The separator is dropped when the name is blank, so a nameless message starts straight
        // with the body.
        String nick = StringUtils.isBlank(nickName) ? "" : " : ";

        String content = StringUtils.concat(
                iconOfficial,
                OWNER_SYMBOL,
                iconStealth,
                iconManager,
                iconNoble,
                iconGuard,
                iconNameplate,
                iconBattalion,
                iconWealth,
                nickName,
                nick,
                format.content);

        UrlImageSpanned spann = new UrlImageSpanned(content);
        // Base color over the whole line; the name color is added later over its own range.
        spann = applyColorSpan(spann, 0, spann.length(), 0xffffffff);

        int curPos = 0;
        StringBuilder strBuilder = new StringBuilder();
        if (StringUtils.isNotEmpty(iconOfficial)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann = applyImageSpanWithLog(spann, curPos, curPos + iconOfficial.length() - 1, AppResHelper.getDrawable(R.drawable.icon_chat_official), "icon_official");
            strBuilder.append(iconOfficial);
        }
        if (StringUtils.isNotEmpty(OWNER_SYMBOL)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann = applyImageSpanWithLog(spann, curPos, curPos + OWNER_SYMBOL.length() - 1, AppResHelper.getDrawable(R.drawable.icon_room_manager), "icon_room_manager");
            strBuilder.append(OWNER_SYMBOL);
        }
        if (StringUtils.isNotEmpty(iconStealth)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            // The stealth mark uses the raised UpperImageSpan here, while the other badges in this
            // builder use VerticalImageSpan.
            spann = applyUpperImageSpan(spann, curPos, curPos + iconStealth.length() - 1, AppResHelper.getDrawable(R.drawable.icon_stealth_small), "stealthStuff", 1);
            strBuilder.append(iconStealth);
        }
        if (StringUtils.isNotEmpty(iconManager)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann = applyImageSpanWithLog(spann, curPos, curPos + iconManager.length() - 1, getRoleDrawable(role),
                    String.format("getGameGiftMessage() --- find role(userRole: %d) drawable is null!", role));
            strBuilder.append(iconManager);
        }
        if (StringUtils.isNotEmpty(iconNoble)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann = applyImageSpanWithLog(spann, curPos, curPos + iconNoble.length() - 1, getNobilityDrawable(vip),
                    String.format("getChatMessage() --- find nobility(vip: %d) drawable is null!", vip));
            strBuilder.append(iconNoble);
        }
        if (StringUtils.isNotEmpty(iconGuard)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann = applyImageSpanWithLog(spann, curPos, curPos + iconGuard.length() - 1, getProtectorDrawable(protector),
                    String.format("getChatMessage() --- find protector(protector: %d) drawable is null!", protector));
            strBuilder.append(iconGuard);
        }
        if (StringUtils.isNotEmpty(iconNameplate)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            UrlImage image = new UrlImage(curPos, curPos + iconNameplate.length() - 1, nameplateTag, 1);
            spann.addUrlImage(image);
            strBuilder.append(iconNameplate);
        }
        if (StringUtils.isNotEmpty(iconBattalion)) {
            // The badge level resolves to a drawable by name; a missing one falls back to
            // badge_lv0 before the span is built.
            int drawableId = AppResHelper.getIdentifier(String.format("badge_lv%s", level), "drawable");
            drawableId = drawableId > 0 ? drawableId : R.drawable.badge_lv0;
            curPos = StringUtils.totalLength(strBuilder.toString());

            int textSize = DisplayUtils.sp2px(AppContext.getInstance(), 10.0F);
            int textOffsetY = DisplayUtils.dip2px(AppContext.getInstance(), -4.5F);
            spann = applyVerticalTextSpan(spann, curPos, curPos + iconBattalion.length() - 1,
                    AppResHelper.getDrawable(drawableId), levelName,
                    textSize, Paint.Align.CENTER, -1, textOffsetY, 0);
            strBuilder.append(iconBattalion);
        }
        if (StringUtils.isNotEmpty(iconWealth)) {
            curPos = StringUtils.totalLength(strBuilder.toString());
            spann.setSpan(createWealthSpan(wealth), curPos, curPos + iconWealth.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            strBuilder.append(iconWealth);
        }

        int nameStart = StringUtils.totalLength(strBuilder.toString());
        // nameEnd covers the nickname plus the separator, so " : " takes the name color too.
        int nameEnd = nameStart + StringUtils.totalLength(nickName, nick);
        String nameColor = "#4eb5ff";
        if (isDefaultMsg) {
            nameColor = "#829099";
        }

        // #4eb5ff for normal messages and #829099 for default messages.
        spann = applyColorSpan(spann, nameStart, nameEnd, nameColor);

        // Default messages grey the text after the name as well, using the built content's length.
        if (isDefaultMsg) {
            spann = applyColorSpan(spann, nameEnd, nameEnd + format.content.length(), nameColor);
        }

        // Emoji and link spans are added last, over the final text. On any caught exception the
        // stack trace is printed, vipEmojiList keeps its previous value, and the line is still
        // returned with its badge and color spans.
        try {
            format.vipEmojiList = parseEmojiSpans(context, spann, false);
            applyLinkSpans(spann, format);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        format.spann = spann;
        return format;
    }

    /**
     * 解析 [emts] 表情标签并设置图片 span，返回其中 VIP 表情的位置列表
     */
    public static List<EmojiVipChatInfo> parseEmojiSpans(Context context, SpannableString spanned, boolean isTextScene) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // Matching runs over the span's own text, so match offsets go straight into setSpan and
        // into the returned VIP positions.
        Matcher emtsMatcher = emtsPattern.matcher(spanned);
        List<EmojiVipChatInfo> vipEmojiList = new ArrayList<>();
        String tag;


        while (emtsMatcher.find()) {
            String matchText = emtsMatcher.group(1);
            // Only the first space-separated token names the emoji; for example, body "abc 2"
            // gives tag "abc". A tag with no drawable is skipped and stays as text.
            String[] tagParams = matchText.split(" ");
            tag = tagParams[0];
            Drawable drawable = EmojiSmiley.getSmileyDrawable(context, tag, false, false);

            if (drawable == null) {
                continue;
            }

            VerticalImageSpan imageSpan;
            Emoji emoji = EmojiSmiley.getEmoji(tag);
            // Type 5 emojis keep their intrinsic size and are recorded with their match range for
            // the caller. All other emojis are sized by the branch below.
            if (emoji != null && emoji.type == 5) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                imageSpan = new VerticalImageSpan(drawable, 3);
                vipEmojiList.add(new EmojiVipChatInfo(tag, emtsMatcher.start(), emtsMatcher.end()));
            } else {
                // In text scenes every emoji becomes a square of the emoji_size dimension.
                // Otherwise the existing bounds are kept, and only a drawable whose right edge is
                // below 1 gets its intrinsic size.
                int pos = isTextScene ? AppResHelper.getDimensionPixelSize(R.dimen.emoji_size) : drawable.getBounds().right;
                if (isTextScene) {
                    drawable.setBounds(0, 0, pos, pos);
                } else if (pos < 1) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }

                imageSpan = new VerticalImageSpan(drawable, 2);
            }
            // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the tag joins the image
            // span, while text inserted at its end does not.
            spanned.setSpan(imageSpan, emtsMatcher.start(), emtsMatcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return vipEmojiList;
    }

    /**
     * Replaces each [img]...[/img] with the fixed text "[图片]". The matcher scans the original
     * message while replace edits a copy, and each replace removes every identical tag at once.
     * Any exception is printed and the text as rewritten so far is returned.
     */
    private static String replaceImageTags(String message) {
        try {
            Matcher matcher = imgPattern.matcher(message);
            String imgTag;

            while (matcher.find()) {
                // The tag is rebuilt with lowercase markers. A tag written in another case matches
                // the pattern but not this literal, so it stays in the text.
                imgTag = StringUtils.concat("[img]", matcher.group(1), "[/img]");
                message = message.replace(imgTag, "[图片]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Every image tag left in the span is drawn as the chat link button over its full length, and
     * its URL and range are written into format. With several tags the last one's values remain; a
     * null format only skips that bookkeeping.
     */
    private static void applyLinkSpans(SpannableString spanned, MessageFormat format) {
        Matcher imgMatcher = imgPattern.matcher(spanned);
        String imgTag;

        while (imgMatcher.find()) {
            imgTag = imgMatcher.group();

            Drawable drawable = AppResHelper.getDrawable(R.drawable.selector_btn_chat_link);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            VerticalImageSpan linkSpan = new VerticalImageSpan(drawable);

            int start = imgMatcher.start();
            int end = start + imgTag.length();
            spanned.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Takes the text strictly between the first "[img]" and the last "[/img]" of the
            // matched tag; for example, "[img]a.png[/img]" gives "a.png".
            String url = imgTag.substring(imgTag.indexOf("[img]") + 5, imgTag.lastIndexOf("[/img]"));
            if (format != null) {
                format.link.mlink = url;
                format.link.position = start;
                format.spanStart = start;
                format.spanEnd = end;
            }
        }
    }

    /**
     * Simple "nick : text" line. The whole line is colored first, then [0, uNick.length()) is
     * recolored, so the separator keeps the base color.
     */
    public static MessageFormat buildPlainMessage(String uNick, String extra) {
        String content = StringUtils.concat(uNick, " : ", extra);
        SerializableSpannableString spann = new SerializableSpannableString(content);
        // The cast holds because applyColorSpan returns the object it was given.
        spann = (SerializableSpannableString) applyColorSpan(spann, 0, spann.length(), "#ffffff");
        int nickEnd = uNick.length();
        spann = (SerializableSpannableString) applyColorSpan(spann, 0, nickEnd, "#0093FB");

        MessageFormat format = new MessageFormat();
        format.spann = spann;
        return format;
    }

    /**
     * Welcome line made of a localized prefix, up to three badges, the name and a localized
     * suffix. Badge offsets are summed from the welcome text and the earlier badges; with only a
     * guard badge, for example, it spans [len(welcome), len(welcome) + 6).
     */
    public static MessageFormat buildEnterRoomMessage(String nickName, int vip, int protector, int wealth) {
        String welcome = AppResHelper.getString(R.string.txt_msg_enter_room_welcome);
        String iconNoble = vip == 0 ? "" : "[icon] ";
        String iconGuard = protector == 0 ? "" : "[icon] ";
        String iconWealth = wealth < RICH_LEVEL ? "" : "[icon] ";

        String content = StringUtils.concat(
                welcome,
                iconNoble,
                iconGuard,
                iconWealth,
                nickName,
                AppResHelper.getString(R.string.txt_msg_enter_room));

        SerializableSpannableString spann = new SerializableSpannableString(content);
        int curPos = 0;
        if (StringUtils.isNotEmpty(iconNoble)) {
            curPos = StringUtils.totalLength(welcome);
            spann = (SerializableSpannableString) applyVerticalImageSpanWithLog(spann, curPos, curPos + iconNoble.length() - 1, getNobilityDrawable(vip),
                    String.format(Locale.getDefault(), "getSystemMessage() --- find nobility(vip: %d) drawable is null!", vip));
        }

        if (StringUtils.isNotEmpty(iconGuard)) {
            curPos = StringUtils.totalLength(welcome, iconNoble);
            spann = (SerializableSpannableString) applyVerticalImageSpanWithLog(spann, curPos, curPos + iconGuard.length() - 1, getProtectorDrawable(protector),
                    String.format(Locale.getDefault(), "getSystemMessage() --- find protector(protector: %d) drawable is null!", protector));
        }

        if (StringUtils.isNotEmpty(iconWealth)) {
            curPos = StringUtils.totalLength(welcome, iconNoble, iconGuard);
            spann.setSpan(createWealthSpan(wealth), curPos, curPos + iconWealth.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // #829099 goes over everything first, then #4eb5ff over the nickname range.
        spann = (SerializableSpannableString) applyColorSpan(spann, 0, spann.length(), "#829099");
        int nameStart = StringUtils.totalLength(welcome, iconNoble, iconGuard, iconWealth);
        // nickName must be non-null; its length fixes the name's color range.
        int nameEnd = nameStart + nickName.length();
        spann = (SerializableSpannableString) applyColorSpan(spann, nameStart, nameEnd, "#4eb5ff");

        MessageFormat format = new MessageFormat();
        format.spann = spann;
        return format;
    }

    /**
     * 构建送礼消息
     *
     * @param nickName  送礼者
     * @param gift      礼物信息
     * @param isStealth 是否隐身
     * @return 送礼消息
     */
    public static Spanned buildGiftMessage(String nickName, GiftMessageModel gift, boolean isStealth) {
        // Gift line made of an optional stealth mark, the name, the localized give word padded
        // with spaces, "N个name", and a gift picture placeholder. Example: with no stealth and name
        // "Ann", the name is #4eb5ff over [0, 3) and everything from 3 to the end gets #ffe0a5.
        String stealthIcon = isStealth ? "[icon] " : "";
        String giftDesc = String.format("%d个%s", gift.giftNum, gift.giftName);
        String giftMid = String.format(" %s ", AppResHelper.getString(R.string.txt_give));
        String content = StringUtils.concat(stealthIcon, nickName, giftMid, giftDesc, " [icon] ");

        UrlImageSpanned spann = new UrlImageSpanned(content);
        UrlImageSpanned spannResult;
        int idxPos = 0;
        if (StringUtils.isNotEmpty(stealthIcon)) {
            spannResult = applyImageSpan(spann, 0, stealthIcon.length() - 1, AppResHelper.getDrawable(R.drawable.icon_stealth_small));
        } else {
            spannResult = spann;
        }
        idxPos = StringUtils.totalLength(stealthIcon);
        int nickEnd = idxPos + nickName.length();
        spannResult = applyColorSpan(spannResult, idxPos, nickEnd, "#4eb5ff");
        // The +1 skips the leading space of " [icon] " (8 chars), and idxPos + 8 - 2 stops before
        // the trailing space, so the picture covers exactly "[icon]".
        idxPos = StringUtils.totalLength(stealthIcon, nickName, giftMid, giftDesc) + 1;
        spannResult = applyGiftImage(spannResult, idxPos, idxPos + 8 - 2, gift.giftPic);
        // This span starts at nickEnd and is set after the name color, so the name keeps its own
        // color.
        spannResult = applyColorSpan(spannResult, nickEnd, content.length(), "#ffe0a5");
        return spannResult;

    }

    // 游戏直播专用方法
    public static Spanned buildGameGiftMessage(String source, String nickName, String vanchor, GiftMessageModel gift, boolean isCombo) {
        // Game-stream gift line. The chat icon placeholder is added only when its drawable loads,
        // and the gift picture placeholder only when gift.giftPic is non-empty.
        final int TYPE_GAME_CHAT_ICON = R.drawable.icon_live_game_chat;
        Drawable drawable = AppResHelper.getDrawable(TYPE_GAME_CHAT_ICON);
        String iconGameChat = drawable == null ? "" : " [icon] ";

        String nickMid = AppResHelper.getString(R.string.txt_live_game_msg_nick, nickName, vanchor);
        String giftQuan = String.format(Locale.CHINA, "%d个", gift.giftNum);
        String giftMid = AppResHelper.getString(R.string.text_give);

        String iconPlusNum = StringUtils.isEmpty(gift.giftPic) ? "" : " [icon] ";
        String giftDesc = gift.giftName;
        String content = StringUtils.concat(iconGameChat, nickMid, giftMid, giftQuan, giftDesc, iconPlusNum);
        UrlImageSpanned spann = new UrlImageSpanned(content);
        UrlImageSpanned spanned;
        int idxPos;
        // Combo lines color the name part and everything from the quantity onward in #fe821e,
        // leaving the give word uncolored. Other lines color the whole text #ffb857.
        if (isCombo) {
            spanned = applyColorSpan(spann, StringUtils.totalLength(iconGameChat), StringUtils.totalLength(iconGameChat) + nickMid.length(), "#fe821e");
            spanned = applyColorSpan(spanned, StringUtils.totalLength(iconGameChat, nickMid, giftMid), spanned.length(), "#fe821e");
        } else {
            spanned = applyColorSpan(spann, 0, spann.length(), "#ffb857");
        }

        if (StringUtils.isNotEmpty(iconGameChat)) {
            idxPos = 0;
            // This icon span covers all 8 characters of " [icon] ", both spaces included.
            spanned = applyImageSpan(spanned, idxPos, idxPos + iconGameChat.length(), drawable);
        }

        if (StringUtils.isNotEmpty(iconPlusNum)) {
            // Same arithmetic as buildGiftMessage: +1 skips the leading space and idxPos + 6 ends
            // before the trailing one.
            idxPos = StringUtils.totalLength(iconGameChat, nickMid, giftMid, giftQuan, giftDesc) + 1;
            spanned = applyGiftImage(spanned, idxPos, idxPos + 6, gift.giftPic);
        }
        return spanned;
    }

    // 游戏直播专用方法
    public static Spanned buildGameEnterRoomMessage(String nickName, int wealth, String vanchor, int vip, int protector, int minWealth, boolean isLuck, int anchorMgr, boolean stealth) {
        // Enter-room line for game streams. With a vanchor, the name is followed by the localized
        // connecting word, the vanchor and a closing string; without one, a welcome string follows
        // the name. Stealth hides every badge except the stealth mark.
        String stealthIcon = stealth ? "[icon] " : "";
        String wealthIcon = (!stealth && wealth >= minWealth) ? "[icon] " : "";
        // nickMid is empty exactly when vanchor is empty, and that decides which of the two
        // content forms below is built.
        String nickMid = StringUtils.isEmpty(vanchor) ? "" : AppResHelper.getString(R.string.text_get_through) + vanchor;
        String iconVip = (stealth || vip == 0) ? "" : "[icon] ";
        String iconProtector = (stealth || protector == 0) ? "" : "[icon] ";
        String OWNER_SYMBOL = (stealth || anchorMgr != 1) ? "" : "1 ";

        String content;
        if (StringUtils.isNotEmpty(nickMid)) {
            content = StringUtils.concat(OWNER_SYMBOL, stealthIcon, wealthIcon, iconVip, iconProtector, nickName, nickMid, AppResHelper.getString(R.string.text_approach_room_come_on));
        } else {
            content = StringUtils.concat(OWNER_SYMBOL, stealthIcon, wealthIcon, iconVip, iconProtector, nickName, AppResHelper.getString(R.string.text_approach_room_welcome));
        }
        SpannableString spann = new SpannableString(content);

        if (StringUtils.isNotEmpty(OWNER_SYMBOL)) {
            // [0, 1) covers the "1" of the owner mark.
            spann = applyVerticalImageSpanWithLog(spann, 0, 1, AppResHelper.getDrawable(R.drawable.icon_room_manager), "icon_room_manager");
        }

        int idxPos = 0;
        if (StringUtils.isNotEmpty(stealthIcon)) {
            idxPos = StringUtils.totalLength(OWNER_SYMBOL);
            spann = applyVerticalImageSpan(spann, idxPos, stealthIcon.length() - 1, AppResHelper.getDrawable(R.drawable.icon_stealth_small));
        }

        if (StringUtils.isNotEmpty(wealthIcon)) {
            idxPos = StringUtils.totalLength(OWNER_SYMBOL, stealthIcon);
            spann.setSpan(createWealthSpan(wealth), idxPos, idxPos + wealthIcon.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (StringUtils.isNotEmpty(iconVip)) {
            idxPos = StringUtils.totalLength(OWNER_SYMBOL, stealthIcon, wealthIcon);
            spann = applyVerticalImageSpanWithLog(spann, idxPos, idxPos + iconVip.length() - 1, getNobilityDrawable(vip),
                    String.format(Locale.getDefault(), "getGameEnterRoomMessage() --- find nobility(vip: %d) drawable is null!", vip));
        }
        if (StringUtils.isNotEmpty(iconProtector)) {
            idxPos = StringUtils.totalLength(OWNER_SYMBOL, stealthIcon, wealthIcon, iconVip);
            spann = applyVerticalImageSpanWithLog(spann, idxPos, idxPos + iconProtector.length() - 1, getProtectorDrawable(protector),
                    String.format(Locale.getDefault(), "getGameEnterRoomMessage() --- find protector(protector: %d) drawable is null!", protector));
        }
        // The name starts after the summed length of every badge placeholder, listed in the same
        // order as in content.
        idxPos = StringUtils.totalLength(OWNER_SYMBOL, stealthIcon, wealthIcon, iconVip, iconProtector);
        spann = applyColorSpan(spann, idxPos, idxPos + nickName.length(), "#4eb5ff");
        if (StringUtils.isNotEmpty(vanchor)) {
            // The vanchor starts after the name and the connecting word.
            idxPos = StringUtils.totalLength(OWNER_SYMBOL, stealthIcon, wealthIcon, iconVip, iconProtector, nickName, AppResHelper.getString(R.string.text_get_through));
            spann = applyColorSpan(spann, idxPos, idxPos + vanchor.length(), "#fad57a");
        }

        // Lucky entries recolor the connecting words (or the welcome string) #829099 and keep the
        // name and vanchor colors set above. Other entries lay #4eb5ff over the whole line and
        // then #829099 over the vanchor.
        if (isLuck) {
            if (StringUtils.isNotEmpty(vanchor)) {
                spann = applyColorSpan(spann, StringUtils.totalLength(OWNER_SYMBOL, stealthIcon, wealthIcon, iconVip, iconProtector, nickName, nickMid), StringUtils.totalLength(OWNER_SYMBOL, stealthIcon, wealthIcon, iconVip, iconProtector, nickName, nickMid, AppResHelper.getString(R.string.text_approach_room_come_on)), "#829099");
                int tempStart = StringUtils.totalLength(OWNER_SYMBOL, stealthIcon, wealthIcon, iconVip, iconProtector, nickName);
                spann = applyColorSpan(spann, tempStart, tempStart + AppResHelper.getString(R.string.text_get_through).length(), "#829099");
            } else {
                int tempStart = StringUtils.totalLength(OWNER_SYMBOL, stealthIcon, wealthIcon, iconVip, iconProtector, nickName);
                spann = applyColorSpan(spann, tempStart, tempStart + AppResHelper.getString(R.string.text_approach_room_welcome).length(), "#829099");
            }
        } else {
            spann = applyColorSpan(spann, 0, spann.length(), "#4eb5ff");
            if (StringUtils.isNotEmpty(vanchor)) {
                int tempStart = StringUtils.totalLength(OWNER_SYMBOL, stealthIcon, wealthIcon, iconVip, iconProtector, nickName, AppResHelper.getString(R.string.text_get_through));
                spann = applyColorSpan(spann, tempStart, tempStart + vanchor.length(), "#829099");
            }
        }
        return spann;
    }

    // 游戏直播专用方法
    public static Spanned buildGameNickMessage(String nickName, String vanchor, String content, boolean isFansMsg) {
        // The fan variant of the chat icon is used when isFansMsg is true; when the chosen
        // drawable does not load, the icon placeholder is left out of the text.
        Drawable drawable = AppResHelper.getDrawable(isFansMsg ? R.drawable.icon_live_game_chat_vip : R.drawable.icon_live_game_chat);
        String iconGameChat = drawable == null ? "" : " [icon] ";
        String nickMid = AppResHelper.getString(R.string.txt_live_game_msg_nick, nickName, vanchor);
        // "#n" codes in the content are rewritten to emoji text before the span is built, so the
        // emoji parsing below sees the rewritten text.
        String rawResult = StringUtils.concat(iconGameChat, nickMid, replaceHashEmojis(content));
        SpannableString spann = new SpannableString(rawResult);
        spann = applyColorSpan(spann, 0, spann.length(), "#ffffff");
        int idxPos = 0;
        if (StringUtils.isNotEmpty(iconGameChat)) {
            // The icon span covers all 8 characters of " [icon] "; the name prefix then starts
            // right after it.
            spann = applyVerticalImageSpan(spann, 0, iconGameChat.length(), drawable);
            idxPos = iconGameChat.length();
        }
        if (StringUtils.isNotEmpty(nickMid)) {
            spann = applyColorSpan(spann, idxPos, idxPos + nickMid.length(), "#c3cbcf");
        }

        // Emoji parsing runs last over the whole line. Any exception is printed and ignored,
        // leaving the color and icon spans in place.
        try {
            parseEmojiSpans(AppContext.getInstance(), spann, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spann;
    }

    /**
     * Gift line with the same badge rules as buildChatMessage, but each badge offset is summed
     * from the earlier placeholders instead of a builder. comboText is added only when combo is
     * above 1.
     */
    public static Spanned buildGiftComboMessage(MessageModel model, GiftMessageModel giftMid) {
        String nickName = model.nickName;
        String uid = model.uid;
        int manager = model.role;
        boolean stealth = model.isStealth;
        int vip = model.vip;
        int identity = model.protector;
        int wealth = model.wealth;
        int nameplate = model.nameplateID;
        int level = model.badgeLevel;
        String levelName = model.badgeName;

        // The nameplate tag comes from getNameplateTag; when it is empty, no nameplate placeholder
        // is added.
        final String nameplateUrl = getNameplateTag(AppContext.getInstance(), StringUtils.parseInt(uid), nameplate);

        String iconStealth = stealth ? "[icon] " : "";
        String iconManager = stealth || manager < 450 ? "" : "[icon] ";
        String iconNoble = stealth || vip == 0 ? "" : "[icon] ";
        String iconGuard = stealth || identity == 0 ? "" : "[icon] ";
        String iconNameplate = stealth || StringUtils.isEmpty(nameplateUrl) ? "" : "[icon] ";
        String iconLevel = stealth || (level == 0 || levelName == null || "".equals(levelName)) ? "" : "[icon] ";
        String iconWealth = stealth || wealth < RICH_LEVEL ? "" : "[icon] ";

        String giftQuan = String.format("%d个%s", giftMid.giftNum, giftMid.giftName);
        String giftMidText = String.format(" %s ", AppResHelper.getString(R.string.txt_give));
        String comboText = giftMid.combo > 1 ? AppResHelper.getString(R.string.txt_combo, giftMid.combo) : "";


        String content = StringUtils.concat(
                iconStealth,
                iconManager,
                iconNoble,
                iconGuard,
                iconNameplate,
                iconLevel,
                iconWealth,
                nickName,
                giftMidText,
                giftQuan,
                " [icon] ",
                comboText);

        int idxPos;
        int idxEnd;
        UrlImageSpanned spann = new UrlImageSpanned(content);

        // The gift picture is placed first. Its +1 skips the space before "[icon]", and its
        // position depends on every earlier piece, so a piece added to content must be added here
        // too.
        idxPos = StringUtils.totalLength(iconStealth, iconManager, iconNoble, iconGuard, iconNameplate, iconLevel, iconWealth, nickName, giftMidText, giftQuan) + 1;
        spann = applyGiftImage(spann, idxPos, idxPos + 8 - 2, giftMid.giftPic);

        if (StringUtils.isNotEmpty(iconStealth)) {
            spann = applyImageSpan(spann, 0, iconStealth.length() - 1, AppResHelper.getDrawable(R.drawable.icon_stealth_small));
        }

        if (StringUtils.isNotEmpty(iconManager)) {
            idxPos = StringUtils.totalLength(iconStealth);
            spann = applyImageSpanWithLog(spann, idxPos, idxPos + iconManager.length() - 1, getRoleDrawable(manager),
                    String.format("getGameGiftMessage() --- find role(userRole: %d) drawable is null!", manager));
        }

        if (StringUtils.isNotEmpty(iconNoble)) {
            idxPos = StringUtils.totalLength(iconStealth, iconManager);
            spann = applyImageSpanWithLog(spann, idxPos, idxPos + iconNoble.length() - 1, getNobilityDrawable(vip),
                    String.format("getGiftMessage() --- find nobility(vip: %d) drawable is null!", vip));
        }
        if (StringUtils.isNotEmpty(iconGuard)) {
            idxPos = StringUtils.totalLength(iconStealth, iconManager, iconNoble);
            spann = applyImageSpanWithLog(spann, idxPos, idxPos + iconGuard.length() - 1, getProtectorDrawable(identity),
                    String.format("getGiftMessage() --- find protector(protector: %d) drawable is null!", identity));

        }
        if (StringUtils.isNotEmpty(iconNameplate)) {
            idxPos = StringUtils.totalLength(iconStealth, iconManager, iconNoble, iconGuard);
            // The nameplate is queued as a UrlImage of kind 1 over its placeholder rather than
            // drawn here.
            UrlImage image = new UrlImage(idxPos, idxPos + iconNameplate.length() - 1, nameplateUrl, 1);
            spann.addUrlImage(image);
        }

        if (StringUtils.isNotEmpty(iconLevel)) {
            // A missing badge drawable falls back to badge_lv0, and the badge name is drawn on top
            // of it.
            int drawableId = AppResHelper.getIdentifier(String.format("badge_lv%s", level), "drawable");
            drawableId = drawableId > 0 ? drawableId : R.drawable.badge_lv0;
            idxPos = StringUtils.totalLength(iconStealth, iconManager, iconNoble, iconGuard, iconNameplate);

            int textSize = DisplayUtils.sp2px(AppContext.getInstance(), 10.0F);
            int textOffsetY = DisplayUtils.dip2px(AppContext.getInstance(), -4.5F);
            spann = applyVerticalTextSpan(spann, idxPos, idxPos + iconLevel.length() - 1,
                    AppResHelper.getDrawable(drawableId), levelName,
                    textSize, Paint.Align.CENTER, -1, textOffsetY, 0);
        }

        if (StringUtils.isNotEmpty(iconWealth)) {
            idxPos = StringUtils.totalLength(iconStealth, iconManager, iconNoble, iconGuard, iconNameplate, iconLevel);
            spann.setSpan(createWealthSpan(wealth), idxPos, idxPos + iconWealth.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // idxEnd is the end of the nickname. The prefix up to there gets #4eb5ff, and everything
        // after it, including the gift picture range and the combo text, gets #ffe0a5.
        idxEnd = StringUtils.totalLength(iconStealth, iconManager, iconNoble, iconGuard, iconNameplate, iconLevel, iconWealth, nickName);
        spann = applyColorSpan(spann, 0, idxEnd, "#4eb5ff");
        spann = applyColorSpan(spann, idxEnd, spann.length(), "#ffe0a5");
        return spann;
    }

}
