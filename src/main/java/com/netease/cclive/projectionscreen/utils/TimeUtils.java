/*
 * Splits a number of seconds into zero-padded hour, minute and second strings. The result is
 * wrapped in a Parcelable holder whose toString joins the parts with colons, such as 01:02:05.
 */
package com.netease.cclive.projectionscreen.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class TimeUtils {

    public static TimeFormatResult formatSeconds(int seconds) {
        // Hours do not wrap at 24: 3725 gives 01, 02, 05 and 90000 gives 25, 00, 00. %02d only
        // pads to at least two digits, so 100 hours print as 100.
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        // A negative input gives negative parts; -5 seconds prints as -5.
        int s = seconds % 60;
        return new TimeFormatResult(String.format(Locale.US, "%02d", h), String.format(Locale.US, "%02d", m),
                String.format(Locale.US, "%02d", s));
    }

    public static class TimeFormatResult implements Parcelable {
        public String hour;
        public String minute;
        public String second;

        public TimeFormatResult(String hour, String minute, String second) {
            this.hour = hour;
            this.minute = minute;
            this.second = second;
        }

        protected TimeFormatResult(Parcel in) {
            // Fields are read in the order writeToParcel writes them: hour, minute, second.
            hour = in.readString();
            minute = in.readString();
            second = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(hour);
            dest.writeString(minute);
            dest.writeString(second);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return hour + ":" + minute + ":" + second;
        }

        public static final Creator<TimeFormatResult> CREATOR = new Creator<TimeFormatResult>() {
            @Override
            public TimeFormatResult createFromParcel(Parcel in) {
                return new TimeFormatResult(in);
            }

            @Override
            public TimeFormatResult[] newArray(int size) {
                return new TimeFormatResult[size];
            }
        };
    }
}
