/*
 * Holds the shown chat text together with the segments parsed from it.
 */
package com.netease.cc.utils.chat;

import java.util.List;

public class ParseResult {
    public String text;
    public List<ChatSegment> segments;
}
