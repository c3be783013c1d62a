/*
 * Stand-in for the upload speed test of the native library libnewcclivevideo (the natives of
 * com.netease.cc.newlive.speedTest.SpeedTester), as a Robolectric shadow. nativeStart sends data
 * to the test server (a LoopbackStreamSink here) on a thread of its own for about a second or
 * until nativeStop, posting progress (5001: percent, mode) and then the report (5002: JSON with
 * code, duration, speed KB/s, network, vbr_level and the suggested vbr kbps, mode) through
 * SpeedTester.postMsg.
 */
package standin.newcclivevideo;

import com.netease.cc.newlive.speedTest.SpeedTester;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

@Implements(SpeedTester.class)
public class ShadowSpeedTester {
    private static final long TEST_DURATION_MS = 1000;
    private static final int BLOCK = 16 * 1024;
    private static final int[] VBR_LEVELS = {200, 400, 600, 800, 1000, 1200, 1500, 2000};

    @RealObject
    private SpeedTester realTester;

    private volatile boolean stopped = false;
    private Thread worker;

    @Implementation
    protected void nativeStart(final String json) {
        stopped = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runTest(json);
            }
        }, "SpeedTest");
        worker.setDaemon(true);
        worker.start();
    }

    @Implementation
    protected void nativeStop() {
        stopped = true;
    }

    @Implementation
    protected void nativeDestroy() {
        stopped = true;
    }

    private void runTest(String json) {
        int network = 0;
        int mode = 0;
        try {
            JSONObject req = new JSONObject(json);
            network = req.optInt("networkType");
            mode = req.optInt("livetype", 0);
        } catch (Exception ignore) {
        }
        long begin = System.currentTimeMillis();
        long sent = 0;
        int code = 0;
        int lastProgress = -1;
        LoopbackStreamSink sink = LoopbackStreamSink.getDefault();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", sink.getPort()), 3000);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            byte[] block = new byte[BLOCK];
            while (!stopped) {
                long elapsed = System.currentTimeMillis() - begin;
                if (elapsed >= TEST_DURATION_MS) {
                    break;
                }
                StreamPacket.write(out, StreamPacket.SPEED_TEST, elapsed, elapsed, block, block.length);
                sent += block.length;
                int progress = (int) (elapsed * 100 / TEST_DURATION_MS);
                if (progress / 25 != lastProgress / 25) {
                    lastProgress = progress;
                    realTester.postMsg(5001, progress, mode, null);
                }
            }
        } catch (Exception e) {
            code = -1;
        }
        long duration = Math.max(1, System.currentTimeMillis() - begin);
        int speedKBps = (int) (sent * 1000 / duration / 1024);
        int level = 0;
        for (int i = 0; i < VBR_LEVELS.length; i++) {
            // a bitrate fits when it needs at most 70% of the measured bandwidth
            if (VBR_LEVELS[i] / 8 <= speedKBps * 0.7) {
                level = i;
            }
        }
        try {
            JSONObject report = new JSONObject();
            report.put("code", code);
            report.put("duration", duration);
            report.put("speed", speedKBps);
            report.put("network", network);
            report.put("vbr_level", level);
            report.put("vbr", code == 0 ? VBR_LEVELS[level] : 0);
            report.put("mode", mode);
            realTester.postMsg(5002, 0, 0, report.toString());
        } catch (Exception ignore) {
        }
    }
}
