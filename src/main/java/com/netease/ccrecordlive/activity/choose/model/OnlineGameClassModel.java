/*
 * Wraps a server reply in three layers: a result code and reason, a data object, and a list of
 * game entries. Each layer keeps private fields behind plain getters and setters. A caller reaches
 * a game through getData().getList() and must check each step. Any field that is never set stays
 * at its Java default, so getData or getList can return null and getResult can return 0.
 */
package com.netease.ccrecordlive.activity.choose.model;

import com.netease.cc.utils.JsonModel;

import java.util.List;

public class OnlineGameClassModel extends JsonModel {

    private String reason;

    private DataEntity data;
    private int result;

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public DataEntity getData() {
        return data;
    }

    public int getResult() {
        return result;
    }

    /**
     * Holds the list layer and adds nothing else.
     */
    public static class DataEntity extends JsonModel {
        private List<ListEntity> list;

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * Describes one game: a flag, an id, an icon, a name, a cover, a pinyin name and a list of
         * live types.
         */
        public static class ListEntity extends JsonModel {

            private int flag;
            private String gameId;
            private String icon;
            private String gamename;
            private String cover;
            private String gamepinyin;
            /**
             * The live types are boxed Integers, so unboxing a null element throws
             * NullPointerException.
             */
            private List<Integer> livetypelist;

            public void setFlag(int flag) {
                this.flag = flag;
            }

            public void setGameId(String gameId) {
                this.gameId = gameId;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setGamename(String gamename) {
                this.gamename = gamename;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setGamepinyin(String gamepinyin) {
                this.gamepinyin = gamepinyin;
            }

            public void setLivetypelist(List<Integer> livetypelist) {
                this.livetypelist = livetypelist;
            }

            public int getFlag() {
                return flag;
            }

            public String getGameId() {
                return gameId;
            }

            public String getIcon() {
                return icon;
            }

            public String getGamename() {
                return gamename;
            }

            public String getCover() {
                return cover;
            }

            public String getGamepinyin() {
                return gamepinyin;
            }

            /**
             * Returns the stored reference itself, so changes made by a caller show up in this
             * entry.
             */
            public List<Integer> getLivetypelist() {
                return livetypelist;
            }
        }
    }
}
