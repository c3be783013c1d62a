/*
 * Screen that shows a fixed layout under a title bar set from a string resource, with no further
 * behaviour.
 */
package com.netease.ccrecordlive.activity.ucenter;

import android.os.Bundle;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;

public class SignUpUnionActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_union);
        setTitleBar(AppResHelper.getString(R.string.str_title_sign_up_union));
    }
}
