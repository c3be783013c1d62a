/*
 * Holds a plain Serializable pair of a name and an int type.
 */
package com.netease.ccrecordlive.activity.choose.model;

import java.io.Serializable;

public class GameCategoryTabModel implements Serializable {
    public String name;
    public int type;
}
