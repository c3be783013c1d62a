/*
 * Contract for objects that return an AppController.
 */
package com.netease.ccrecordlive.activity.living.widget;

import com.netease.ccrecordlive.controller.chat.AppController;

public interface LiveControllerProvider {
    AppController getController();
}
