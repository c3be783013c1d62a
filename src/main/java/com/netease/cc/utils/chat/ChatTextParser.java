/*
 * Splits chat text into typed ChatSegment lists and turns chat markup into plain preview text.
 * parseSegments classifies the whole message by testing markers in a fixed priority: audio, then
 * share keywords, then room links, then cshow calls. Only when none of these match does it cut the
 * text around image tags. toPlainText replaces image, room-link, audio and, optionally, emoticon
 * markup with placeholder words. buildParseResult pairs the shown text with its parsed segments.
 */
package com.netease.cc.utils.chat;

import android.content.Context;

import com.netease.cc.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对于需要发送和展示的聊天文本的解析，包含将原文解析成段落，将原文转换为显示文本
 */
public class ChatTextParser {

    /**
     * Matching is case-insensitive, and the lazy [\s\S]*? spans newlines but stops at the first
     * closing tag, so two links in one message match separately. Group 1 is the link body.
     */
    public static final Pattern ROOM_LINK_PATTERN = Pattern.compile("\\[roomlink\\]([\\s\\S]*?)\\[/roomlink\\]",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern EMOTICON_PATTERN = Pattern.compile("\\[emts\\]([\\s\\S]*?)\\[\\/emts\\]",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern IMAGE_PATTERN = Pattern.compile("\\[img\\]([\\s\\S]*?)\\[/img\\]",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern BRACKET_PATTERN = Pattern.compile("\\[([\\s\\S]*?)\\]|#[0-9]{3}",
            Pattern.CASE_INSENSITIVE);

    /**
     * [0-9]+ takes every digit after the opening tag. The first lazy part then stays empty,
     * because group 2 can absorb everything up to the closing tag. For example, "[amr]12
     * abc[/amr]" gives group 1 "12" and group 2 " abc".
     */
    private static final Pattern AUDIO_PATTERN = Pattern.compile("\\[amr\\]([0-9]+)[\\s\\S]*?([\\s\\S]*?)\\[/amr\\]",
            Pattern.CASE_INSENSITIVE);

    // 普通文本展示
    public static final Pattern SHOW_PATTERN = Pattern.compile("cshow\\(.*?,.*?\\)",
            Pattern.CASE_INSENSITIVE);

    /**
     * The result's text is showText unchanged, and its segments are parsed from that same string.
     */
    public static ParseResult buildParseResult(Context context, String rawText, String showText, String senderNick) {
        ParseResult result = new ParseResult();
        result.text = showText;
        result.segments = parseSegments(showText);

        return result;
    }

    /**
     * Never returns an empty list. Empty input gives a single empty plain segment, and the finally
     * block adds the same segment if a failure left the list empty. Audio, share, link and show
     * messages each come out as whole-message segments; only plain messages are split.
     */
    public static List<ChatSegment> parseSegments(String chatText) {
        List<ChatSegment> segments = new ArrayList<>();
        if (StringUtils.isEmpty(chatText)) {
            ChatSegment segment = new ChatSegment();
            segment.setType(0);
            segment.setText("");
            segments.add(segment);
        } else {
            try {
                // All four matchers are built up front, but only the first kind found, in the
                // order below, decides how the message is segmented.
                Matcher audioMatcher = AUDIO_PATTERN.matcher(chatText);
                Matcher roomLinkMatcher = ROOM_LINK_PATTERN.matcher(chatText);
                Matcher showMatcher = SHOW_PATTERN.matcher(chatText);
                Matcher imgMatcher = IMAGE_PATTERN.matcher(chatText);
                // The audio segment text is the trimmed digits, a space, and the trimmed body:
                // "[amr]12 abc[/amr]" gives "12 abc".
                if (audioMatcher.find()) {      // 判断语音消息
                    ChatSegment segment = new ChatSegment();
                    segment.setType(2);
                    segment.setText(audioMatcher.group(1).trim() + " " + audioMatcher.group(2).trim());
                    segments.add(segment);
                } else if (chatText.contains("cshareroom") || chatText.contains("csharevideo")) {
                    segments.add(ChatSegment.createSegment(6, chatText));
                } else if (roomLinkMatcher.find()) {  // 判断链接消息
                    segments.add(ChatSegment.createSegment(6, chatText));
                } else if (showMatcher.find()) {
                    segments.add(ChatSegment.createSegment(5, showMatcher.group()));
                    segments.add(ChatSegment.createSegment(5, chatText.replace(showMatcher.group(), "")));
                } else {        // 普通消息聊天段落划分
                    // lastEnd is the end of the previous image tag, so each gap between tags
                    // becomes a plain segment.
                    int lastEnd = 0;
                    //普通消息图片解析
                    while (imgMatcher.find()) {
                        String imgUrl = imgMatcher.group(1);
                        ChatSegment segment = new ChatSegment();
                        segment.setType(1);
                        segment.setText(imgUrl);

                        // This skips empty plain segments when the text starts with a tag or when
                        // two tags touch.
                        if (imgMatcher.start() > lastEnd) {
                            ChatSegment plainSegment = new ChatSegment();
                            plainSegment.setType(0);
                            plainSegment.setText(chatText.substring(lastEnd, imgMatcher.start()));
                            segments.add(plainSegment);
                        }

                        segments.add(segment);

                        lastEnd = imgMatcher.end();
                    }

                    // This adds the text after the last tag. For example, "a[img]u[/img]b" gives
                    // plain "a", image "u", plain "b"; with no tags, lastEnd stays 0 and the whole
                    // text becomes one plain segment.
                    if (lastEnd != chatText.length()) {
                        ChatSegment segment = new ChatSegment();
                        segment.setType(0);
                        segment.setText(chatText.substring(lastEnd));
                        segments.add(segment);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (segments.size() == 0) {
                    ChatSegment segment = new ChatSegment();
                    segment.setType(0);
                    segment.setText("");
                    segments.add(segment);
                }
            }
        }

        return segments;
    }

    /**
     * Each matcher scans the string as it stood when the matcher was built, while String.replace
     * changes every identical copy in the current text. Later matches are literal substrings that
     * are still present, so they still get replaced. Each kind of markup is processed in turn on
     * the result of the previous step.
     */
    public static String toPlainText(String originText, boolean replaceEmoticon) {
        String text = originText;
        Matcher imgMatcher = IMAGE_PATTERN.matcher(text);
        while (imgMatcher.find()) {
            text = text.replace(imgMatcher.group(), "[图片]");
        }

        Matcher roomLinkMatcher = ROOM_LINK_PATTERN.matcher(text);
        while (roomLinkMatcher.find()) {
            // Only the part of the link body before the first "/" is kept: "123/x" becomes "123",
            // and a body with no "/" is kept whole.
            String groupReplace = roomLinkMatcher.group(1);  // 485260[分享]/ 文字替换
            String[] splits = groupReplace.split("/");
            groupReplace = splits[0];
            text = text.replace(roomLinkMatcher.group(), groupReplace);
        }

        // This matcher runs on the text after image and room-link markup has been replaced.
        Matcher audioMatcher = AUDIO_PATTERN.matcher(text);  // 语音替换
        while (audioMatcher.find()) {
            text = text.replace(audioMatcher.group(), "[语音]");
        }

        Matcher matcher;
        // When the flag is false, [emts] markup is left in the returned text as it is.
        if (replaceEmoticon) {
            matcher = EMOTICON_PATTERN.matcher(text);
            while (matcher.find()) {
                text = text.replace(matcher.group(), "[表情]");
            }
        }
        return text;
    }
}
