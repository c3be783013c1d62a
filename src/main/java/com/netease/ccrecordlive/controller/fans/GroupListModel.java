/*
 * Serializable data holder for a group-list reply: top-level _sid, _cid, result and reason fields
 * plus a DataEntity with a total count, two id strings and a list of GroupListEntity items. It
 * does no parsing or checking; every private field is reached only through its getter and setter,
 * while GroupListEntity's is_fan_group and user_limit are public and have no accessors.
 */
package com.netease.ccrecordlive.controller.fans;

import java.io.Serializable;
import java.util.List;

public class GroupListModel implements Serializable {

    /**
     * Unlike the int getters and setters in GroupListEntity, the accessors here keep the leading
     * underscore in their names, as in get_sid and set_cid.
     */
    private int _sid;
    private String reason;
    private int _cid;

    /**
     * Like every int field in these classes, it reads 0 until its setter runs, so an object that
     * was never filled cannot be told apart from one whose result is 0.
     */
    private int result;
    /**
     * Stays null until setData is called, so callers of getData must handle null.
     */
    private DataEntity data;

    public void set_sid(int sid) {
        this._sid = sid;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void set_cid(int cid) {
        this._cid = cid;
    }

    public int get_sid() {
        return _sid;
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

    public int get_cid() {
        return _cid;
    }

    /**
     * Static nested class, so it can be built and serialized without an outer GroupListModel
     * instance.
     */
    public static class DataEntity implements Serializable {

        /**
         * Set independently of group_list; nothing here keeps it equal to the list's size.
         */
        private int total_count;
        private String response_id;
        private String zipkin_trace_id;
        /**
         * setGroup_list stores the caller's list reference and getGroup_list returns that same
         * reference, so changes made through either side show up in the model.
         */
        private List<GroupListEntity> group_list;

        public void setTotal_count(int total_count) {
            this.total_count = total_count;
        }

        public void setResponse_id(String response_id) {
            this.response_id = response_id;
        }

        public void setZipkin_trace_id(String zipkin_trace_id) {
            this.zipkin_trace_id = zipkin_trace_id;
        }

        public void setGroup_list(List<GroupListEntity> group_list) {
            this.group_list = group_list;
        }

        public int getTotal_count() {
            return total_count;
        }

        public String getResponse_id() {
            return response_id;
        }

        public String getZipkin_trace_id() {
            return zipkin_trace_id;
        }

        public List<GroupListEntity> getGroup_list() {
            return group_list;
        }

        /**
         * One group entry; numeric flags are kept as plain ints and times as strings, with no
         * parsing or range checks here.
         */
        public static class GroupListEntity implements Serializable {

            private int role;
            private String name;
            private int show_id;
            private String id;
            private int user_count;
            private int notify_msg;
            /**
             * Kept as raw text along with join_time; no date format is applied or checked.
             */
            private String create_time;
            private int notify_join;
            /**
             * Public with no getter or setter, unlike the neighbouring fields, so code reads and
             * writes it directly.
             */
            public int is_fan_group;
            private int pic_type;
            private String join_time;
            private int flag_bind;
            /**
             * Stored independently of pic_type; nothing here checks that the two agree.
             */
            private String pic_path;
            private int notify_msg_m;
            private int notify_exit;
            /**
             * Also public and accessor-free; nothing here compares it with user_count.
             */
            public int user_limit;

            public void setRole(int role) {
                this.role = role;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setShow_id(int show_id) {
                this.show_id = show_id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setUser_count(int user_count) {
                this.user_count = user_count;
            }

            public void setNotify_msg(int notify_msg) {
                this.notify_msg = notify_msg;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setNotify_join(int notify_join) {
                this.notify_join = notify_join;
            }

            public void setPic_type(int pic_type) {
                this.pic_type = pic_type;
            }

            public void setJoin_time(String join_time) {
                this.join_time = join_time;
            }

            public void setFlag_bind(int flag_bind) {
                this.flag_bind = flag_bind;
            }

            public void setPic_path(String pic_path) {
                this.pic_path = pic_path;
            }

            public void setNotify_msg_m(int notify_msg_m) {
                this.notify_msg_m = notify_msg_m;
            }

            public void setNotify_exit(int notify_exit) {
                this.notify_exit = notify_exit;
            }

            public int getRole() {
                return role;
            }

            public String getName() {
                return name;
            }

            public int getShow_id() {
                return show_id;
            }

            public String getId() {
                return id;
            }

            public int getUser_count() {
                return user_count;
            }

            public int getNotify_msg() {
                return notify_msg;
            }

            public String getCreate_time() {
                return create_time;
            }

            public int getNotify_join() {
                return notify_join;
            }

            public int getPic_type() {
                return pic_type;
            }

            public String getJoin_time() {
                return join_time;
            }

            public int getFlag_bind() {
                return flag_bind;
            }

            public String getPic_path() {
                return pic_path;
            }

            public int getNotify_msg_m() {
                return notify_msg_m;
            }

            public int getNotify_exit() {
                return notify_exit;
            }


        }
    }
}
