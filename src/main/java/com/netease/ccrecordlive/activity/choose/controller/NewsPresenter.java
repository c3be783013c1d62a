/*
 * Requests news for a game id over HTTP and parses the JSON answer into NewsConfigModel with Gson
 * on a ThreadPool worker. It then reports either a non-empty news list or an error to the NewsView
 * given to setListener.
 */
package com.netease.ccrecordlive.activity.choose.controller;

import com.google.gson.Gson;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.thread.ThreadPool;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.ccrecordlive.activity.choose.model.NewsConfigModel;

import java.util.List;

import org.json.JSONObject;

public class NewsPresenter {

    private NewsView listener;

    public interface NewsView {
        void onNewsLoaded(List<NewsConfigModel.DataEntity.NewsEntity> list);
        void onNewsError();
    }

    public void setListener(NewsView l) {
        this.listener = l;
    }

    public void fetchNews(String gameId) {
        HttpRequestUtil.requestGameInfo(gameId, new BaseHttpCallback() {
            @Override
            public void onResponse(Object response, int retcode) {
                handleResponse((JSONObject) response, retcode);
            }

            @Override
            public void onError(Exception e, int retcode) {
                // Network errors are only logged, and the listener is not notified.
                Log.e("TAG_DEBUG_NEWS", "getNewsData err = " + e.toString(), true);
            }

            public void handleResponse(JSONObject response, int retcode) {
                Log.debug("TAG_DEBUG_NEWS", "getNewsData response = " + response.toString(), false);
                // Parsing runs through ThreadPool.executeSingle, so listener callbacks come from
                // that worker rather than from the network callback.
                ThreadPool.executeSingle(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            NewsConfigModel news = new Gson().fromJson(response.toString(), NewsConfigModel.class);
                            // A load is reported only when code is "OK" and the news list is
                            // present and non-empty; a missing field, an empty list or a parse
                            // exception all fall through to onNewsError.
                            if (news != null && "OK".equals(news.getCode()) && news.getData() != null && news.getData().getNews() != null && news.getData().getNews().size() > 0) {
                                // A null listener skips the callback without error.
                                if (listener != null) {
                                    listener.onNewsLoaded(news.getData().getNews());
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onNewsError();
                        }
                    }
                });
            }
        });
    }
}
