/*
 * Shows the final outcome of a face check and returns a result code to the screen that launched
 * it. The screen has an icon for success, rejection or error, a tip and one action button. launch
 * packs type, code, tip and an in-process flag into the intent, and onCreate reads them back with
 * defaults before building the views. Some codes during an ongoing process turn the button into a
 * retry that returns -1000; otherwise closing maps the incoming code to an outgoing one. Success
 * and rejection screens also close after a three-second CountdownTimer that follows the activity's
 * pause and resume.
 */
package com.netease.glfacedetect.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.glfacedetect.Res;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class FaceDetectResultActivity extends BaseActivity {

    /**
     * Incoming code from the caller; it drives the default tip, whether retry is offered and the
     * code returned on close.
     */
    private int resultCode;
    /**
     * True when the caller is still mid-process, the only case in which retry can be offered.
     */
    private boolean isOnProcess;

    private TextView actionButton;

    /**
     * Starts the screen for a result, so the code set on close reaches the caller's
     * onActivityResult under requestCode.
     */
    public static void launch(Activity context, int resultType, int code, String tip, boolean isOnProcess, int requestCode) {
        Intent intent = new Intent(context, FaceDetectResultActivity.class);
        intent.putExtra(EXTRA_RESULT_TYPE, resultType);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_RESULT_TIP, tip);
        intent.putExtra(EXTRA_IS_ON_PROCESS, isOnProcess);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Non-null only while an auto-close countdown is live; onFinish clears it so the lifecycle
     * hooks skip it afterwards.
     */
    private CountdownTimer countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views. loadIntentExtras runs first
        // because initViews reads the fields it fills.
        setContentView(Res.Layout.activity_gl_facedetect_result);

        loadIntentExtras();

        initViews();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to the error type and code 0, which later gets the generic
            // tip and returns 1500.
            resultType = intent.getIntExtra(EXTRA_RESULT_TYPE, RESULT_TYPE_ERROR);
            resultTip = intent.getStringExtra(EXTRA_RESULT_TIP);
            resultCode = intent.getIntExtra(EXTRA_CODE, 0);
            isOnProcess = intent.getBooleanExtra(EXTRA_IS_ON_PROCESS, false);
        }
        // Any type outside the three known values is treated as an error, so the icon and button
        // logic only ever sees those three.
        if (resultType != RESULT_TYPE_SUCCESS && resultType != RESULT_TYPE_REJECTED
                && resultType != RESULT_TYPE_ERROR) {
            resultType = RESULT_TYPE_ERROR;
        }
        // An empty or null tip is filled from the code: 444 or 400 get a timed-out message asking
        // for a retry, and anything else gets a generic call-error message.
        if (TextUtils.isEmpty(resultTip)) {
            if (resultCode == 444 || resultCode == 400) {
                resultTip = "已超时，请重试";
            } else {
                resultTip = "调用出错，请退出重试或联系业务方";
            }
        }
    }

    /**
     * Package-visible so other screens here can pass them to launch.
     */
    static final int RESULT_TYPE_SUCCESS = 1;
    static final int RESULT_TYPE_REJECTED = 2;
    static final int RESULT_TYPE_ERROR = 3;
    private static final String EXTRA_RESULT_TYPE = "result_type";
    private static final String EXTRA_RESULT_TIP = "result_tip";
    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_IS_ON_PROCESS = "is_on_process";

    private String resultTip;
    private int resultType;

    private void initViews() {
        ImageView iv_close = findViewById(Res.IdRes.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView iv_result_type = findViewById(Res.IdRes.iv_result_type);
        TextView tv_result_tip = findViewById(Res.IdRes.tv_result_tip);
        actionButton = findViewById(Res.IdRes.tv_action);

        tv_result_tip.setText(resultTip);

        // Retry takes priority. Otherwise only success and rejection close themselves, while
        // errors show a plain close button and wait for the user.
        if (shouldRetry()) {
            actionButton.setText("返回重试");
        } else if (resultType == RESULT_TYPE_SUCCESS || resultType == RESULT_TYPE_REJECTED) {
            countdownTimer = new CountdownTimer() {
                @Override
                public void onTick() {
                    // Adding 500 before dividing rounds to the nearest second: 2995 ms left gives
                    // 3495 / 1000 = 3, shown as 3s.
                    actionButton
                            .setText("立即关闭（" + (countdownTimer.getTimeLeft() + 500) / 1000 + "s）");
                }

                @Override
                public void onFinish() {
                    // Cleared before onBackPressed so onDestroy does not cancel a timer that has
                    // already finished.
                    countdownTimer = null;
                    actionButton.setText("立即关闭");
                    onBackPressed();
                }

                @Override
                public void onCancel() {
                }
            }.start(3 * 1000, 1000);

        } else {
            actionButton.setText("关闭");
        }
        if (resultType == RESULT_TYPE_SUCCESS) {
            iv_result_type.setImageResource(Res.DrawableRes.ic_gl_facedetect_result_success);
        } else if (resultType == RESULT_TYPE_REJECTED) {
            iv_result_type.setImageResource(Res.DrawableRes.ic_gl_facedetect_result_fail);
        } else {
            iv_result_type.setImageResource(Res.DrawableRes.ic_gl_facedetect_result_error);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldRetry()) {
                    // -1000 tells the caller to go back and retry; it bypasses resolveResultCode.
                    setResult(-1000);
                    finish();
                } else {
                    finishWithResult();
                }
            }
        });
    }

    /**
     * Retry is offered only while the caller is mid-process and the code is 1403, 444, 400, 906 or
     * 819. For example, 444 with isOnProcess false just gives a close button.
     */
    private boolean shouldRetry() {
        if (isOnProcess && (resultCode == 1403 || resultCode == 444 || resultCode == 400 || resultCode == 906 || resultCode == 819)) {
            return true;
        }
        return false;
    }

    private void finishWithResult() {
        setResult(resolveResultCode());
        finish();
    }

    /**
     * Translates incoming codes into the codes returned to the caller. 804 becomes 1301, 925
     * becomes 1302, and 906, 806 or 819 become 1303. 444 or 400 become 1304, while 1, 1100 and
     * 1401 to 1403 pass through unchanged. Anything else, including the default 0, becomes 1500.
     */
    private int resolveResultCode() {
        if (resultCode == 804) {
            return 1301;
        } else if (resultCode == 925) {
            return 1302;
        } else if (resultCode == 906 || resultCode == 806 || resultCode == 819) {
            return 1303;
        } else if (resultCode == 444 || resultCode == 400) {
            return 1304;
        } else if (resultCode == 1 || resultCode == 1100 || resultCode == 1402 || resultCode == 1403 || resultCode == 1401) {
            return resultCode;
        } else {
            return 1500;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the countdown started there is restarted
        // once with the time still left.
        if (countdownTimer != null) {
            countdownTimer.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling invalidates any posted tick, so no callback touches the views after
        // destruction.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            countdownTimer.pause();
        }
    }

    /**
     * Countdown on a Handler that ticks on whole intervals of remaining time. Each start makes a
     * new random token, and posted tasks act only while their captured token is current. This lets
     * start, pause and cancel stop older task chains without removing them from the Handler.
     */
    public static abstract class CountdownTimer {
        private long millisInFuture;
        private long countDownInterval;
        /**
         * Bound to the Looper of the thread that creates it; here that is the main thread, so the
         * callbacks may touch views.
         */
        private final Handler handler = new Handler();
        private String token = null;

        private long startTime;
        private long pausedAt;

        /**
         * @param millisInFuture    倒计时总时长（毫秒）
         * @param countDownInterval 回调间隔（毫秒）
         */
        public CountdownTimer start(final long millisInFuture, final long countDownInterval) {
            // Remaining time is measured from this moment, so a restart with the time left resets
            // the baseline.
            startTime = SystemClock.elapsedRealtime();
            this.millisInFuture = millisInFuture;
            this.countDownInterval = countDownInterval;

            token = toHexString(randomBytes(32));
            final String currentToken = token;
            // Holds the task so the runnable can repost itself through tasks.get(0).
            final List<Runnable> tasks = new ArrayList<>();
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (currentToken.equals(token)) {
                        final long millisLeft = getTimeLeft();
                        if (millisLeft > 0) {
                            onTick();
                            // Waits until the next whole interval of remaining time: with 2995 ms
                            // left and a 1000 ms interval the next run comes in 995 ms, at about
                            // 2000 ms left; with exactly 3000 ms left, a whole interval.
                            long delay = millisLeft % countDownInterval;
                            handler.postDelayed(tasks.get(0), delay > 0 ? delay : countDownInterval);
                        } else {
                            // Clearing the token before onFinish marks the countdown as over, so
                            // any stray task ignores it.
                            token = null;
                            onFinish();
                        }
                    }
                }
            };
            tasks.add(task);
            // The first run is immediate, so onTick fires at once and shows the full time.
            handler.postDelayed(task, 0);
            return this;
        }

        /**
         * 将字节数据转成16进制的字符串
         *
         * @param b bytes数据
         * @return 16进制字符串
         */
        public String toHexString(byte[] b) {
            // Single-digit values get a leading zero, so each byte gives exactly two characters
            // and 32 bytes give 64.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < b.length; ++i) {
                if (Integer.toHexString(b[i] & 0xFF).length() == 1) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(b[i] & 0xFF));
            }
            return buffer.toString();
        }

        /**
         * 随机获取一个bytesLength长度的byte[]
         *
         * @return 随机字节数组
         */
        public byte[] randomBytes(int bytesLength) {
            SecureRandom r = new SecureRandom();
            byte[] bytes = new byte[bytesLength];
            r.nextBytes(bytes);
            return bytes;
        }

        /**
         * Cancel the countdown.
         */
        public void cancel() {
            // Only invalidates pending tasks and reports onCancel; the remaining time is not kept.
            token = null;
            onCancel();
        }

        /**
         * Pause the countdown.
         */
        public void pause() {
            // Invalidating the token stops the pending chain; resume later recomputes the time
            // left from the original start.
            token = null;
            pausedAt = SystemClock.elapsedRealtime();
        }

        /**
         * Resume the countdown.
         */
        public void resume() {
            // Restarts with whatever getTimeLeft reports; at 0 the first run calls onFinish at
            // once.
            long millisLeft = getTimeLeft();
            start(millisLeft, countDownInterval);
        }

        /**
         * @return The amount of time left in milliseconds, never below 0.
         */
        public long getTimeLeft() {
            // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
            long timeLeft = millisInFuture - (SystemClock.elapsedRealtime() - startTime);
            return Math.max(timeLeft, 0);

        }

        /**
         * Callback fired on regular interval.
         */
        public abstract void onTick();

        /**
         * Callback fired when the time is up.
         */
        public abstract void onFinish();

        /**
         * Callback fired when cancel is performed.
         */
        public abstract void onCancel();
    }

}
