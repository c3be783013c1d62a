package com.netease.ccrecordlive.js.model;

import org.json.JSONObject;

/**
 * An activity page a web page asks the live room to open (JS openActivityPageWithParameter): the
 * activity id, its link, the page's parameters, the browser style and whether the dialog follows
 * the soft keyboard.
 */
public class ActConfigJsonModel {
    private int act_id;
    private String link_url;
    public JSONObject parameter;
    public int browser_style;
    public boolean fitKeyboard;

    public void setAct_id(int act_id) {
        this.act_id = act_id;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
