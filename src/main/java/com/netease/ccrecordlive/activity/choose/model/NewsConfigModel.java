/*
 * Holds one news reply as nested getters: a code, then data with a news list whose items carry a
 * title and a jump link. The fields have no setters and keep the JSON key spelling such as
 * jump_link. Any level may be null, so callers check each one.
 */
package com.netease.ccrecordlive.activity.choose.model;

import java.util.List;

/**
 * The news of a game type shown in the live-setup ticker: {code, data:{news:[{title, jump_link}]}}.
 */
public class NewsConfigModel {

    private String code;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private List<NewsEntity> news;

        public List<NewsEntity> getNews() {
            return news;
        }

        public static class NewsEntity {

            private String title;
            private String jump_link;

            public String getTitle() {
                return title;
            }

            public String getJump_link() {
                return jump_link;
            }
        }
    }
}
