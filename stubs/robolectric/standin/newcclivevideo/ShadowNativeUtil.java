/*
 * Stand-in for the global settings call of the native library libnewcclivevideo
 * (com.netease.cc.newlive.utils.NativeUtil), as a Robolectric shadow: keeps the dev-mode flag.
 */
package standin.newcclivevideo;

import com.netease.cc.newlive.utils.NativeUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeUtil.class)
public class ShadowNativeUtil {
    private static volatile boolean devMode = false;

    @Implementation
    protected static void setDevMode(boolean dev) {
        devMode = dev;
    }

    public static boolean isDevMode() {
        return devMode;
    }
}
