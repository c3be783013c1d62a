/*
 * Holds a link string and its position, which is -1 until set.
 */
package com.netease.ccrecordlive.activity.living.model.chat;

import java.io.Serializable;

public class MessageLink implements Serializable {
    public int position = -1;
    public String mlink;
}
