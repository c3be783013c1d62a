/*
 * Fragment-backed activity with no behaviour of its own; its only override passes the
 * persistable-state onCreate straight to the superclass.
 */
package com.netease.ccrecordlive.activity.living;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.fragment.app.FragmentActivity;

public class LivingCheckActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }
}
