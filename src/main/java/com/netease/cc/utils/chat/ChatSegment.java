package com.netease.cc.utils.chat;

/**
 * One piece of a parsed chat message. The text is the payload for its type, for example the URL
 * for an image.
 */
public class ChatSegment {

    private String text;
    private int type;

    /*
     * type:
     * 0 plain text
     * 1 [img]link[/img] image
     * 2 [amr]...[/amr] audio
     * 5 cshow(...) show text
     * 6 cshareroom / csharevideo / [roomlink]...[/roomlink] share or room link
     */

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static ChatSegment createSegment(int type, String text) {
        ChatSegment segment = new ChatSegment();
        segment.setType(type);
        segment.setText(text);
        return segment;
    }

    /**
     * True only for type 5, the segments built from cshow(...) text.
     */
    public boolean isShow() {
        return type == 5;
    }

}
