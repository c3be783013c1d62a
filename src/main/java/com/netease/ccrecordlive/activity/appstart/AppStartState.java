/*
 * Process-wide holder for the start-mode code; it reads 0 until setState is called.
 */
package com.netease.ccrecordlive.activity.appstart;

public class AppStartState {
    private static int state;

    public static int getState() {
        return state;
    }

    public static void setState( int state ) {
        AppStartState.state = state;
    }
}
