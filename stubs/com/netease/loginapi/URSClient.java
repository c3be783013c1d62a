/*
 * Stand-in for the login SDK (URS): the requests, sent to the login server named by the system
 * property "loginapi.base.url" (the backend stand-in, e.g. http://127.0.0.1:PORT), set by the
 * tests and the start command. Each request is a form POST; the reply is JSON with "code" (200 =
 * success) and the fields below. Results reach the callback on the main thread.
 *
 *   aquireSmsCode      POST /urs/sms/send    product, mobile
 *   vertifySmsCode     POST /urs/sms/verify  product, mobile, code             -> token, id, key
 *   requestURSLogin    POST /urs/login       product, account, password (MD5 hex),
 *                                            type (mobile|email)               -> token, id, key
 *   aquireWebTicket    POST /urs/ticket      product, id, token, actvId, callbackUrl,
 *                                            redirectUrl                       -> ticket
 *
 * A login reply's token, id and key become URSdk.getConfig(product); a login reply without a
 * token or id is an error. The success response is the reply rendered as "name:value, ..." (the
 * phone screen looks for "flag_pass:false" there), or a WebTicket. An error reply gives its code
 * and "msg"; its detail is an SmsUnlockCode when the reply holds "unlockCode" (and "number"),
 * else a URSErrorInfo (msg, url, btn).
 */
package com.netease.loginapi;

import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.URSErrorInfo;
import com.netease.loginapi.expose.vo.WebTicket;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class URSClient {

    public static final String BASE_URL_PROPERTY = "loginapi.base.url";

    private static final int ERROR_TYPE_SERVER = 1;
    private static final int ERROR_TYPE_NETWORK = 2;
    private static final int ERROR_TYPE_SDK = 3;
    private static final int CODE_CONNECT_FAILED = 2002;

    private static final OkHttpClient http = new OkHttpClient();

    private final String product;
    private final URSAPICallback callback;
    private final Progress progress;

    public URSClient(String product, URSAPICallback callback, Progress progress) {
        this.product = product;
        this.callback = callback;
        this.progress = progress;
    }

    public void aquireSmsCode(String mobile, URSCaptchaConfiguration captcha) {
        send(URSAPI.AQUIRE_SMS_CODE, "/urs/sms/send", "mobile", mobile);
    }

    public void vertifySmsCode(String mobile, String code, LoginOptions options) {
        send(URSAPI.VERTIFY_SMS_CODE, "/urs/sms/verify", "mobile", mobile, "code", code);
    }

    public void requestURSLogin(String account, String password, LoginOptions options,
                                URSCaptchaConfiguration captcha) {
        boolean mobile = options != null && options.getAccountType() == LoginOptions.AccountType.MOBILE;
        boolean hashed = options != null && options.isAlreadyMD5Password();
        send(mobile ? URSAPI.MOBILE_LOGIN : URSAPI.LOGIN, "/urs/login", "account", account,
                "password", hashed ? password : md5(password), "type", mobile ? "mobile" : "email");
    }

    public void aquireWebTicket(String actvId, String callbackUrl, String redirectUrl) {
        NEConfig config = URSdk.getConfig(product);
        send(URSAPI.AQUIRE_WEB_TICKET, "/urs/ticket", "id", config.getId(), "token", config.getToken(),
                "actvId", actvId, "callbackUrl", callbackUrl, "redirectUrl", redirectUrl);
    }

    private void send(final URSAPI api, String path, String... fields) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            fail(URSAPI.SDK_INIT, ERROR_TYPE_SDK, -1, "no login server set",
                    new URSException("system property " + BASE_URL_PROPERTY + " is not set"));
            return;
        }
        FormBody.Builder form = new FormBody.Builder().add("product", product);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        Request request = new Request.Builder().url(base + path).post(form.build()).build();
        if (progress != null) {
            onMain(progress::onProgress);
        }
        http.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(api, ERROR_TYPE_NETWORK, CODE_CONNECT_FAILED, e.toString(), new URSException(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                JSONObject reply;
                try {
                    reply = new JSONObject(body);
                } catch (JSONException e) {
                    String message = "HTTP " + response.code() + " " + body;
                    fail(api, ERROR_TYPE_SERVER, response.code(), message, new URSErrorInfo(null, null, message));
                    return;
                }
                answer(api, reply);
            }
        });
    }

    private void answer(URSAPI api, JSONObject reply) {
        int code = reply.optInt("code", -1);
        String message = reply.optString("msg", null);
        if (code != 200) {
            Object detail = reply.has("unlockCode")
                    ? new SmsUnlockCode(reply.optString("unlockCode"), reply.optString("number"))
                    : new URSErrorInfo(reply.optString("url", null), reply.optString("btn", null), message);
            fail(api, ERROR_TYPE_SERVER, code, message, detail);
            return;
        }
        final Object response;
        if (api == URSAPI.AQUIRE_WEB_TICKET) {
            response = new WebTicket(reply.optString("ticket"));
        } else {
            if (api != URSAPI.AQUIRE_SMS_CODE) {
                String token = reply.optString("token");
                String id = reply.optString("id");
                if (token.isEmpty() || id.isEmpty()) {
                    fail(api, ERROR_TYPE_SERVER, code, "no session in the reply",
                            new URSErrorInfo(null, null, "no session in the reply"));
                    return;
                }
                URSdk.getConfig(product).set(token, id, reply.optString("key"));
            }
            response = describe(reply);
        }
        onMain(() -> {
            if (progress != null) {
                progress.onDone(true);
            }
            callback.onSuccess(api, response, null);
        });
    }

    private void fail(final URSAPI api, final int type, final int code, final String description,
                      final Object detail) {
        onMain(() -> {
            if (progress != null) {
                progress.onDone(false);
            }
            callback.onError(api, type, code, description, detail, null);
        });
    }

    /** {"code":200,"flag_pass":false} gives "code:200, flag_pass:false". */
    private static String describe(JSONObject reply) {
        StringBuilder text = new StringBuilder();
        for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(key).append(':').append(reply.opt(key));
        }
        return text.toString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
