/*
 * Wraps one native voice engine behind a process-wide singleton and drives it with JSON command
 * strings passed to ControlMini, nearly all of them addressed to session 0. createEnginSesstion
 * fetches login info over HTTP, logs out of any previous session, creates a new one, starts a
 * one-second timer that polls GetJsonData for engine events, and then logs in. logoutEnginSession
 * stops that event timer, and destoryVoiceEngin also clears the stored ids before closing the
 * engine. Separately, setPlayerCcid resolves a player's audio stream id over HTTP, polling every
 * two seconds while the server answers "wait", and subscriptionForAudio later uses that id. HTTP
 * callbacks and both timer threads share mPlayerCcid, audioStreamId, requestCount and the two
 * Timer fields.
 */
package com.netease.cc.voice;

import android.content.Context;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.callback.HttpCallback;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceEngineInstance {
    /**
     * Last player id accepted by setPlayerCcid; the event timer reuses it to request the stream id
     * again when the engine reports connect-change -100, and clear() empties it.
     */
    private String mPlayerCcid;
    /**
     * Filled from the "streamid" field of an "ok" response; subscriptionForAudio sends nothing
     * while this is empty.
     */
    private String audioStreamId;
    /**
     * Static, and replaced with a new engine object each time the constructor runs.
     */
    private static CCVoiceEngine engine;
    private final Context context;
    private static VoiceEngineInstance instance;
    /**
     * Engine event poll; non-null only between startTimer and cancelTimer.
     */
    private Timer timer;
    /**
     * Stream-id poll; non-null while a poll is running, and the check before it is created keeps
     * it to one poll at a time.
     */
    private Timer audioTimer;
    /**
     * Number of poll responses received in the current poll; every path that stops the poll resets
     * it to 0.
     */
    private int requestCount = 0;
    private VoiceEngineInstance(Context context) {
        this.context = context;
        engine = new CCVoiceEngine();
    }

    /**
     * Lazily created; only the context passed on the first call is kept, and later contexts are
     * ignored.
     */
    public static VoiceEngineInstance getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceEngineInstance(context);
        }
        return instance;
    }

    public void setPlayerCcid(String playerCcid) {
            // Empty ids and "0" are ignored, so mPlayerCcid keeps its previous value.
            if (StringUtils.isNotEmpty(playerCcid) && !"0".equals(playerCcid)) {
                // Switching to another player stops the old poll so the new request can start its
                // own; sending the same id again leaves a running poll alone, and the new request
                // cannot start a second timer while audioTimer is non-null.
                if (!playerCcid.equals(mPlayerCcid) && audioTimer != null) {
                    audioTimer.cancel();
                    audioTimer = null;
                    requestCount = 0;
                }
                requestAudioStreamid(playerCcid);
                mPlayerCcid = playerCcid;
            }
    }

    public String getAudioStreamId() {
        return audioStreamId;
    }

    public void setAudioStreamId(String streamId) {
        audioStreamId = streamId;
    }

    /**
     * Sets both ids to empty strings rather than null and stops any stream-id poll; it is reached
     * only through logoutEnginSession(true).
     */
    private void clear() {
        mPlayerCcid = "";
        audioStreamId = "";
        if (audioTimer != null) {
            audioTimer.cancel();
            audioTimer = null;
            requestCount = 0;
        }
    }

    public void startVoiceEngin() {
        engine.StartCCMini(context.getApplicationContext(), true);
    }

    public void destoryVoiceEngin() {
        // Passes true so the ids are cleared and the poll is stopped before the native engine is
        // closed.
        logoutEnginSession(true);
        engine.CloseCCMini();
    }

    /**
     * logout-session
     */
    public void logoutEnginSession(boolean isLiveFinish) {
        Log.info("CCVoiceEngin", "logoutEnginSession " + isLiveFinish, false);
        try {
            engine.ControlMini("{\"type\": \"logout-session\", \"session-id\" : 0}", 1);
            JSONObject loginSession = new JSONObject();
            loginSession.put("type", "logout-session");
            int retVal = engine.ControlMini(loginSession.toString(), 1).retVal;
        } catch (Throwable e) {
            Log.error("CCVoiceEngin", "CCVoice Engine Error", e, true);
        }
        // Runs even when a command above throws, because the catch only logs, so event polling
        // always stops on logout.
        cancelTimer();
        // createEnginSesstion passes false, which keeps the player and stream ids so the new
        // session can go on using them.
        if (isLiveFinish) {
            clear();
        }
    }

    /**
     * subscribe-stream/unsubscribe-stream
     */
    public void subscriptionForAudio(String isSubcription) {
        Log.info("CCVoiceEngin", isSubcription + "====" + audioStreamId + "====" + isSubcription, false);
        // With no stream id, nothing is sent; isSubcription is written as-is into the "op" field
        // of the extra-stream command.
        if (StringUtils.isNotEmpty(audioStreamId)) {
            try {
                JSONObject action = new JSONObject();
                action.put("stream", audioStreamId);
                action.put("session-id", 0);
                action.put("op", isSubcription);
                action.put("type", "extra-stream");
                engine.ControlMini(action.toString(), 1);
            } catch (Throwable e) {
                Log.error("CCVoiceEngin", "CCVoice Engine Error", e, true);
            }
        }
    }

    /**
     * set-playback-vol
     */
    public void setAudioEngineVolume(int volume) {
        try {
            JSONObject action = new JSONObject();
            action.put("type", "set-playback-vol");
            action.put("session-id", 0);
            // The volume goes into "percent" unchanged; no range is checked here.
            action.put("percent", volume);
            engine.ControlMini(action.toString(), 1);
        } catch (Throwable e) {
            Log.error("CCVoiceEngin", "CCVoice Engine Error", e, true);
        }
    }

    /**
     * get-speaking-list
     */
    public List<Integer> getEnginSpeakingList() {
        // Any failure leaves this list empty, so callers get an empty list rather than null.
        List<Integer> strSpeakingList = new ArrayList<Integer>();
        try {
            JNIRetObject jniObj = engine.ControlMini("{\"type\": \"get-speaking-list\", \"session-id\" : 0}", 1);
            if (jniObj.retVal == 0) {
                JSONObject speakingList = new JSONObject(jniObj.result);
                if (speakingList.optString("type").equals("get-speaking-list")) {
                    int result = speakingList.optInt("result", -1);
                    JSONArray list = speakingList.optJSONArray("list");
                    // The array is accepted only when "result" equals its length: result 2 with
                    // [11, 42] gives [11, 42], while result 2 with three entries, or a missing
                    // result (-1), gives an empty list.
                    if (list != null && result == list.length()) {
                        for (int i = 0; i < list.length(); ++i) {
                            // optInt turns a non-numeric entry into 0 instead of skipping it.
                            strSpeakingList.add(list.optInt(i));
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.error("CCVoiceEngin", "CCVoice Engine Error", e, true);
        }
        return strSpeakingList;
    }

    /**
     * create session
     * 创建资源连接并登陆
     */
    public void createEnginSesstion(String voiceUrl) {
        try {
        		// Posts to the given URL with no parameters; the login info comes back in the
        		// response body.
        		HttpRequestUtil.requestPost(voiceUrl,null,new HttpCallback() {
					@Override
					public void onResponse(String response, int status) {
						Log.info("CCVoiceEngin",status +"====" + response, false);
		                // Only a 200 status with a non-empty body continues; the onError callback
		                // below does nothing.
		                if (status == 200 && StringUtils.isNotEmpty(response)) {
		                    // Ends the previous session and stops its event timer before a new
		                    // session is created, while keeping the player and stream ids.
		                    logoutEnginSession(false);
		                    try {
		                        JNIRetObject jniObj = engine.ControlMini("{\"type\": \"create-session\", \"session-id\" : 0}", 1);
		                        Log.info("CCVoiceEngin","create session " + jniObj.retVal, false);
		                        // Any retVal of zero or above counts as success. The event timer
		                        // starts before login so that events following the login are read.
		                        if (jniObj.retVal >= 0) {
		                            startTimer();
		                            // The body must be a JSON object; otherwise this throws, the
		                            // catch below logs it, and the session is left created with
		                            // the timer running but without login.
		                            JSONObject eninObject = new JSONObject(response);
		                            JSONObject login = new JSONObject();
		                            login.put("type", "login-session");
		                            // The whole response object is nested under "info" in the
		                            // login command.
		                            login.put("info", eninObject);
		                            Log.info("CCVoiceEngin","login " + login.toString(), false);
		                            engine.ControlMini(login.toString(), 1);
		                        }
		                    } catch (Throwable e) {
		                        Log.error("CCVoiceEngin", "CCVoice Engine Error", e, true);
		                    }
		                }
					}
					@Override
					public void onError(Exception e, int status) {
						
					}
        		});
        		
        } catch (Exception e) {
            Log.error("CCVoiceEngin", "createEnginSesstion Error", e, true);
        }

    }

    /**
     * 获取主播音频streamID，请求不到就轮询
     */
    public void requestAudioStreamid(final String playerCcid) {
        Log.info("CCVoiceEngin", "request audio streamid of player ccid is:" + playerCcid, false);
        if(StringUtils.isNotEmpty(playerCcid) && !"0".equals(playerCcid)){
        	try {
        		// The player id is appended directly to AUDIO_STREAM_URL.
        		HttpRequestUtil.requestPost(ServerUrls.AUDIO_STREAM_URL+playerCcid,null,new BaseHttpCallback(){

					@Override
					public void onError(Exception e, int errCode) {
						Log.warn("CCVoiceEngin", 
								(e.getMessage() != null ? "requestAudioStreamid onFailure responseString: " + e.getMessage() : "null" )
								+ "  ====statusCode: " + errCode, false);
					}

					@Override
					public void onResponse(JSONObject response, int code) {
						Log.debug("yks cgi_audiostream onResponse", response.toString(), false);
	                    try {
	                        // An empty object or an empty state is ignored and starts no poll.
	                        if (response.length() > 0) {
	                            String state = response.optString("state");
	                            if (StringUtils.isNotEmpty(state)) {
	                                // "wait" starts a poll that first runs after two seconds and
	                                // then every two seconds, but only when no poll is already
	                                // running.
	                                if ("wait".equalsIgnoreCase(state)) {
	                                    if (audioTimer == null) {
	                                        audioTimer = new Timer();
	                                        audioTimer.schedule(new TimerTask() {
	                                            @Override
	                                            public void run() {
	                                                // requestCount grows only when a response arrives,
	                                                // so failed requests do not use up attempts.
	                                                // Requests go out while the count is 0 to 3; after
	                                                // that the poll is cancelled.
	                                                if (requestCount <= 3) {
	                                                    // Each tick posts a new request without waiting for
	                                                    // the previous one to answer.
	                                                    HttpRequestUtil.requestPost(ServerUrls.AUDIO_STREAM_URL+playerCcid,null,new BaseHttpCallback() {
	                                                        @Override
	                                                        public void onResponse(JSONObject response, int status) {
	                                                            Log.debug("CCVoiceEngin", requestCount + "--Audio Stream responseString:" + status + "==" + response.toString(), false);
	                                                            // Counted before the state is read, so every
	                                                            // response uses up one attempt, including an "ok"
	                                                            // one.
	                                                            requestCount++;
	                                                            try {
	                                                                if (response.length() > 0) {
	                                                                    String state = response.optString("state");
	                                                                    // "ok" stops the poll and stores the stream id.
	                                                                    if ("ok".equalsIgnoreCase(state)) {
	                                                                        requestCount = 0;
	                                                                        audioTimer.cancel();
	                                                                        audioTimer = null;
	                                                                        audioStreamId = response.optString("streamid");
	                                                                    } else if (!"wait".equalsIgnoreCase(state)) {
	                                                                        requestCount = 0;
	                                                                        audioTimer.cancel();
	                                                                        audioTimer = null;
	                                                                    }
	                                                                }
	                                                            } catch (Exception e) {
	                                                                e.printStackTrace();
	                                                            }
	                                                        }

															@Override
															public void onError(Exception e, int errCode) {
																
															}
	                                                    });
	                                                } else {
	                                                    // cancel() stops this TimerTask, and the lines after
	                                                    // it stop the whole timer and reset the count for
	                                                    // the next poll.
	                                                    cancel();
	                                                    if (audioTimer != null) {
	                                                        audioTimer.cancel();
	                                                        audioTimer = null;
	                                                    }
	                                                    requestCount = 0;
	                                                }
	                                            }
	                                        }, 2000, 2000);
	                                    }
	                                } else if ("ok".equalsIgnoreCase(state)) {
	                                    audioStreamId = response.optString("streamid");
	                                }
	                            }
	                        }
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
					}
        		});
        	 } catch (Exception e) {
                 Log.error("CCVoiceEngin", "requestAudioStreamid Error", e, true);
             }
        }
    }

    /**
     * timer
     */
    public void startTimer() {
        // Only one event timer runs at a time; calling this again while it runs does nothing.
        if (timer == null) {
            timer = new Timer();
            // Runs at once and then every 1000 ms, reading one engine result per tick.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        String result = engine.GetJsonData().result;
                        if (StringUtils.isNotEmpty(result)) {
                            JSONObject jResult = new JSONObject(result);
                            // getString and getInt throw when a field is missing; the catch at the
                            // end logs the error for that tick only, and the timer keeps running.
                            String type = jResult.getString("type");
                            int resultStatus = jResult.getInt("result");
                            // Engine-state codes are read but lead to no action.
                            if (type.equals("engine-state")) {
                                switch (resultStatus) {
                                    case 0:
                                        break;
                                    case 1:
                                        break;
                                    case 2:
                                        break;
                                    case -1:
                                        break;
                                    case -2:
                                        break;
                                }
                            } else if (type.equals("connect-change")) {
                                switch (resultStatus) {
                                    case 0: {
                                    }
                                    break;
                                    case -1: {
                                    }
                                    break;
                                    case -2: {
                                    }
                                    break;
                                    // The engine asks for the stream to be found again, so the
                                    // current player's stream id is requested anew.
                                    case -100: {
                                        requestAudioStreamid(mPlayerCcid);
                                    }
                                    break;
                                    case -101: {
                                    }
                                    break;
                                    case -102: {
                                    }
                                    break;
                                    // These codes have no break and fall through into the -109
                                    // case, so each of them also sends the request below.
                                    case -103:
                                    case -104:
                                    case -105:
                                    case -106: {
                                        //connect-fail
                                    }
                                    case -109: {
                                        // The numeric arguments are passed through to TcpHelper as
                                        // they stand.
                                        TcpHelper.getInstance().send("fetchChannelVoiceTicket", (short)6144, (short)21, null, true, null);
                                    }
                                    break;
                                    default:
                                }
                            } else if (type.equals("extra-stream")) {
                                if (resultStatus == 0) {
                                    String op = jResult.getString("op");
                                    if ("listen-stream".equalsIgnoreCase(op)) {
                                    } else {
                                    }
                                } else {
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Log.error("CCVoiceEngin", "Parse CCVoice Result ERROR", e, true);
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Does nothing when no timer is running, so calling it more than once changes nothing.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
