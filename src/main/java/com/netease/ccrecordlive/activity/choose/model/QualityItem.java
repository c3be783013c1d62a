/*
 * Defines stream quality levels as int codes plus an enum that pairs each code with a key, a
 * localized name and two display flags.
 */
package com.netease.ccrecordlive.activity.choose.model;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;

public class QualityItem {
    /**
     * CUSTOM uses code 0, and the other codes run from 1 for HD to 6 for BLUE8.
     */
    public static final int QUALITY_CUSTOM = 0, QUALITY_HD = 1, QUALITY_SD = 2, QUALITY_B3 = 3, QUALITY_B4 = 4, QUALITY_B6 = 5, QUALITY_B8 = 6;

    /**
     * Each display name is read through AppResHelper once, when the enum is initialized, and is
     * then kept in qualityName.
     */
    public enum Quality {
        HD(QUALITY_HD, "hd", AppResHelper.getString(R.string.quality_hd), false, false),
        SD(QUALITY_SD, "sd", AppResHelper.getString(R.string.quality_sd), false, true),
        BLUE3(QUALITY_B3, "blue3", AppResHelper.getString(R.string.quality_blue_3m), false, false),
        /**
         * BLUE4, BLUE6 and BLUE8 are the only values marked as recommended, and SD is the only one
         * with defShowTag set.
         */
        BLUE4(QUALITY_B4, "blue4", AppResHelper.getString(R.string.quality_blue_4m), true, false),
        BLUE6(QUALITY_B6, "blue6", AppResHelper.getString(R.string.quality_blue_6m), true, false),
        BLUE8(QUALITY_B8, "blue8", AppResHelper.getString(R.string.quality_blue_8m), true, false),
        CUSTOM(QUALITY_CUSTOM, "custom", AppResHelper.getString(R.string.quality_custom), false, false);

        /**
         * These fields are public and not final, so any change to them affects every user of that
         * constant.
         */
        public int viewType;
        public String quality;
        public String qualityName;
        public boolean isRecommend;
        public boolean defShowTag;

        Quality(int viewType, String quality, String qualityName, boolean isRecommend, boolean defShowTag) {
            this.viewType = viewType;
            this.quality = quality;
            this.qualityName = qualityName;
            this.isRecommend = isRecommend;
            this.defShowTag = defShowTag;
        }

        @Override
        public String toString() {
            return "Quality{" +
                    "viewType=" + viewType +
                    ", quality='" + quality + '\'' +
                    ", qualityName='" + qualityName + '\'' +
                    ", isRecommend=" + isRecommend +
                    ", defShowTag=" + defShowTag +
                    '}';
        }
    }
}
