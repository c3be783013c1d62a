/*
 * Serializable event carrying an int id. OPEN_LIVE_PROGRESS_DIALOG is one such id value.
 */
package com.netease.ccrecordlive.controller.uinfo;

import java.io.Serializable;

public class ProgressDismissEvent implements Serializable {

    public static int OPEN_LIVE_PROGRESS_DIALOG = 1;

    public int id;

    public ProgressDismissEvent(int id){
        this.id = id;
    }
}
