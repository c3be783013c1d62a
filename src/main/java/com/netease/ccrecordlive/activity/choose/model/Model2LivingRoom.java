/*
 * Bundles the title, category text, quality and room and channel ids used to open a living room.
 * It is Serializable and prints its fields in toString.
 */
package com.netease.ccrecordlive.activity.choose.model;

import java.io.Serializable;

public class Model2LivingRoom implements Serializable {
    public static final String TAG = "Model2LivingRoom";
    public String title;
    public String classStr;
    /**
     * Refers to the enum value itself, so it keeps the display name that was resolved when the
     * enum was initialized.
     */
    public QualityItem.Quality quality;
    public String gameType;
    public int roomId;
    public int channalId;

    /**
     * The constructor takes gameType before classStr. For example, new Model2LivingRoom("t", "g",
     * "c", q, 1, 2) sets gameType "g" and classStr "c".
     */
    public Model2LivingRoom(String title, String gameType, String classStr, QualityItem.Quality quality, int roomId, int channalId) {
        this.title = title;
        this.classStr = classStr;
        this.gameType = gameType;
        this.quality = quality;
        this.roomId = roomId;
        this.channalId = channalId;
    }
    @Override
    public String toString() {
        return "Model2LivingRoom{" +
                "title='" + title + '\'' +
                ", classStr='" + classStr + '\'' +
                ", quality=" + quality +
                ", gameType='" + gameType + '\'' +
                ", roomId=" + roomId +
                ", channalId=" + channalId +
                '}';
    }
}
