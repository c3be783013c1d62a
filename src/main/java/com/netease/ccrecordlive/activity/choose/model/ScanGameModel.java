package com.netease.ccrecordlive.activity.choose.model;

import com.netease.cc.utils.JsonModel;

import java.util.List;

/**
 * The game scan list: for each game, the package name to look for among the installed apps and
 * its game type.
 */
public class ScanGameModel extends JsonModel {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity extends JsonModel {

        // The name is read by reflection (AppConfigHelper.reportGsonTypeBug).
        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity extends JsonModel {

            private String game_check_str;
            private int gametype;

            public ListEntity(String game_check_str, int gametype) {
                this.game_check_str = game_check_str;
                this.gametype = gametype;
            }

            public String getGame_check_str() {
                return game_check_str;
            }

            public int getGametype() {
                return gametype;
            }
        }
    }
}
