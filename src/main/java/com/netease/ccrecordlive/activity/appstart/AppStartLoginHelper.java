/*
 * Switches the start screen from the launch layout to a login loading layout that shows the saved
 * avatar and nickname. bindViews must run first; until then both views are null and
 * showLoginLoading does nothing.
 */
package com.netease.ccrecordlive.activity.appstart;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.config.UserSettings;

class AppStartLoginHelper {
    private View launchLayout;
    private View loginLoadingLayout;

    void bindViews( View rootView ) {
        this.launchLayout = rootView.findViewById(R.id.layout_app_launch);
        this.loginLoadingLayout = rootView.findViewById(R.id.layout_login_loading);
    }

    void showLoginLoading() {
        if (launchLayout != null) {
            launchLayout.setVisibility(View.GONE);
        }
        if (loginLoadingLayout != null) {
            loginLoadingLayout.setVisibility(View.VISIBLE);
            // Called only with a bound loading layout, since refreshUserInfo looks up its views
            // inside that layout without a null check.
            refreshUserInfo();
        }
    }

    private void refreshUserInfo() {
        ImageView userAvatarIv = (ImageView) loginLoadingLayout.findViewById(R.id.user_avatar);
        if (userAvatarIv != null) {
            BitmapLoader.displayWithDefaults(UserSettings.getAvatarUrl(), userAvatarIv);
        }

        TextView userNickTv = (TextView) loginLoadingLayout.findViewById(R.id.user_nick);
        if (userNickTv != null) {
            String nick = UserSettings.getUserNickName();
            // When the nickname fails isNotEmpty, the loading text is shown in its place.
            if (StringUtils.isNotEmpty(nick)) {
                userNickTv.setText(nick);
            } else {
                userNickTv.setText(R.string.text_loading);
            }
        }

    }
}
