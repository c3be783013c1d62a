/*
 * Province and city pair; address() joins them with a space, or returns a default city string when
 * both are empty.
 */
package com.netease.ccrecordlive.activity.ucenter.model;

import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;

public class Location {
    public String province = "";
    public String city = "";

    public String address() {
        if (StringUtils.isEmpty(province) && StringUtils.isEmpty(city)) {
            return AppResHelper.getString(R.string.txt_default_city_other);
        } else {
            // With only one part empty the space still appears: province empty and city A give "
            // A".
            return province + " " + city;
        }
    }
}
