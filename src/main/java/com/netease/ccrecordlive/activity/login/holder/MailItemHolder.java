/*
 * Caches a mail row's text view so MailListAdapter can reuse it through the row's tag.
 */
package com.netease.ccrecordlive.activity.login.holder;

import android.widget.TextView;

public class MailItemHolder {

    public TextView textView;

}
