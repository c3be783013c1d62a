/*
 * Chooses a push URL for a stream from its candidate list and decides whether a failure code
 * should restart the stream. URLs recorded on event 1003 are preferred, and each chosen URL is
 * removed from the candidates, so successive retries move through the list.
 */
package com.netease.cc.newlive.ccliveengine;

import com.netease.cc.newlive.LiveConfig2;
import com.netease.cc.newlive.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * push url 重试管理器
 */
class PushUrlRetryManager {

    /**
     * Static, so it is shared by all instances; initRetry appends to it, duplicates included, and
     * nothing here clears it.
     */
    private static List<String> availableUrls = new ArrayList<>();

    /**
     * Picks, in order: the most recently recorded URL still among the candidates, then the first
     * candidate containing "192.168", then the first candidate. For example, with recorded [a, b]
     * and candidates [b, c], b is chosen and [c] remains. A null or empty list leaves the push URL
     * unchanged.
     */
    void tryCandidatePushUrls(LiveConfig2 config) {
        if (config == null || config.getUrlList() == null || config.getUrlList().isEmpty()) {
            return;
        }

        String bestUrl = "";
        for (int i = availableUrls.size() - 1; i >= 0; i--) {
            String url = availableUrls.get(i);
            if (config.getUrlList().contains(url)) {
                Logger.info("[multi_pushurl]",
                        "hit available pushurl " + url + " available size:" + availableUrls.size());
                bestUrl = url;
                break;
            }
        }

        if (bestUrl.isEmpty()) {
            for (String url : config.getUrlList()) {
                if (url.contains("192.168")) {
                    bestUrl = url;
                    break;
                }
            }
        }

        if (bestUrl.isEmpty()) {
            bestUrl = config.getUrlList().get(0);
        }

        config.removeUrl(bestUrl);
        Logger.info("[multi_pushurl]", "tryCandidatePushUrls " + bestUrl + " candidate left:" + config.getUrlList().size());
        config.setPushUrl(bestUrl);
    }

    private boolean hasCandidateUrls(LiveConfig2 config) {
        return config.getUrlList() != null && !config.getUrlList().isEmpty();
    }

    /**
     * -4011 and -4012 always retry; -4004 and -4006 retry while retries or candidates remain;
     * -4009 retries only with multi-push enabled. For example, with count 0 and candidates [c],
     * -4004 retries with push URL c, and the next -4004 does not retry.
     */
    boolean shouldRetry(int error, LiveItem item) {
        boolean will_retry = true;
        if (error == -4011 || error == -4012) {
            ;
        } else if ((error == -4004 || error == -4006)
                && (item.retryCount > 0 || hasCandidateUrls(item.streamConfig))) {
            ;
        } else if (error == -4009 && item.multiPushEnabled) {
            ;
        } else {
            will_retry = false;
        }
        if (will_retry) {
            if (error == -4004 || error == -4006) {
                if (item.retryCount > 0)
                    item.retryCount--;
                if (hasCandidateUrls(item.streamConfig)) {
                    tryCandidatePushUrls(item.streamConfig);
                }
            }

            Logger.info("[RetryMgr]", "will retry " + item.retryCount +
                    " candidate urls-" + hasCandidateUrls(item.streamConfig));
        }

        return will_retry;
    }

    void initRetry(LiveItem item) {
        // Without audio the count is 0, so -4004 and -4006 retry only while candidate URLs remain.
        item.retryCount = item.streamConfig.isAudioEnabled() ? LiveItem.MAX_RETRY_COUNT : 0;
        availableUrls.add(item.streamConfig.getPushUrl());
    }
}
