/*
 * Plain Activity subclass that adds no behavior of its own.
 */
package com.netease.cc.base.controller.window;

import android.app.Activity;

public class ActivityBase extends Activity {
}
