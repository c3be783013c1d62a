/*
 * Subscribes to a server broadcast about interaction rounds that were voided and turns the penalty
 * data into a tip on the main thread. The constructor cancels any earlier subscription under the
 * same tag before registering flowBureauHandler. Field initialisers run before the constructor
 * body, so the handler is already assigned when it is passed. For each broadcast, the handler sums
 * silver and diamond deductions across punish_info entries, builds a message with the abort time
 * and posts it to GuessTipsUtil.
 */
package com.netease.ccrecordlive.controller.guess;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.utils.date.DateUtil;
import com.netease.ccrecordlive.activity.guess.GuessTipsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessController {

    private static GuessController instance;

    /**
     * The first call builds the instance, and building it is what starts the broadcast
     * subscription.
     */
    public static GuessController getInstance() {
        if (instance == null) {
            instance = new GuessController();
        }
        return instance;
    }

    public GuessController() {
        TcpHelper tcpHelper = TcpHelper.getInstance();
        tcpHelper.cancel("TCP_TAG_GAMBLING_FLOW_BUREAU");
        tcpHelper.recvBroadcast("TCP_TAG_GAMBLING_FLOW_BUREAU", (short) -24524, (short) 12, true,flowBureauHandler);
    }

    /**
     * Only broadcasts arriving under the subscription tag are processed; any other tag is ignored.
     */
    private TcpResponseHandler flowBureauHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
            switch (tag) {
                case "TCP_TAG_GAMBLING_FLOW_BUREAU":
                    Log.debug("GuessController", "guess 流局 - " + jsonData.mJsonData.toString(), false);
                    handleFlowBureau(jsonData);
                    break;
                default:
                    break;
            }
        }
    };

    public void release() {

    }

    /**
     * Returns silently unless result is 0 and data carries a non-empty punish_info array.
     */
    private void handleFlowBureau(JsonData jsonData) {
        int result = jsonData.mJsonData.optInt("result");
        if (result != 0) {
            return;
        }

        JSONObject data = jsonData.mJsonData.optJSONObject("data");
        if (data == null) {
            return;
        }

        // A missing abort_time yields 0, which is still formatted into the message as a timestamp.
        int abortTime = data.optInt("abort_time");

        JSONArray punishInfoArr = data.optJSONArray("punish_info");
        if (punishInfoArr == null) {
            return;
        }
        if (punishInfoArr.length() <= 0) return;

        // 扣除银币
        int silverCoin = 0;
        // 扣除钻石
        int masonry = 0;

        // For each entry, positive amounts under key "2" of its punish object are added to
        // silverCoin and those under key "4" to masonry. For example, entries {"2":100} and
        // {"2":50,"4":3} give 150 and 3. An entry without punish throws inside the try, is logged
        // and skipped, and the remaining entries still count.
        for (int index = 0; index < punishInfoArr.length(); index++) {
            try {
                JSONObject obj = (JSONObject) punishInfoArr.get(index);
                JSONObject punish = obj.optJSONObject("punish");
                int silver = punish.optInt("2");
                if (silver > 0) {
                    silverCoin += silver;
                }
                int masonryMoney = punish.optInt("4");
                if (masonryMoney > 0) {
                    masonry += masonryMoney;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.debug("GuessController", "onParseFlowBureauBg err = " + e.toString(), true);
            }
        }

        Log.debug("GuessController", "流局显示tips time = " + abortTime + "-->silverCoin = " + silverCoin + "-->masonry = " + masonry, false);

        String tipsSvClientText = "";
        String masonryText = "";
        if (silverCoin > 0) {
            tipsSvClientText = "银币-" + silverCoin;
        }
        if (masonry > 0) {
            masonryText = "钻石-" + masonry;
        }

        // A tip appears only when at least one total is positive. With silver 150 and no diamonds,
        // the message ends in "银币-150 " with a trailing space.
        if (!tipsSvClientText.equals("") || !masonryText.equals("")) {
            final String message = "您未对互动及时进行结算，所有\n" + "互动于" + DateUtil.formatTimestamp(abortTime, "yyyy-MM-dd HH:mm:ss") + "流局\n" + "处罚如下:" + tipsSvClientText + " " + masonryText;
            // Posting through MainThreadHandler makes the tip run on the main thread, whichever
            // thread delivered the broadcast.
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    GuessTipsUtil.showGuessTips(message);

                }
            });
        }
    }

}
