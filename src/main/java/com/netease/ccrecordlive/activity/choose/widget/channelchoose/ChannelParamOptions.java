package com.netease.ccrecordlive.activity.choose.widget.channelchoose;

/**
 * The custom stream parameters: resolution "W*H", frame rate, bitrate "NNNNkpbs". The plain tables
 * are indexed by LiveSettingsStore Dpi/Fps/Kpb, the HIGH tables (games listed for blue-ray quality)
 * by the *High settings.
 */
public final class ChannelParamOptions {

    public static final String[] DPI_OPTIONS = {"1920*1080", "1280*720", "864*480", "640*368"};
    public static final String[] FPS_OPTIONS = {"30", "25", "20"};
    public static final String[] KPB_OPTIONS = {"4000kpbs", "3500kpbs", "3000kpbs", "2500kpbs", "2000kpbs", "1200kpbs", "500kpbs"};

    public static final String[] HIGH_DPI_OPTIONS = {"1920*1080", "1280*720"};
    public static final String[] HIGH_FPS_OPTIONS = {"60", "40", "30"};
    public static final String[] HIGH_KPB_OPTIONS = {"8000kpbs", "6000kpbs", "4000kpbs"};

    /** The same tables under the names the live start reads them by. */
    public static final String[] resolutionOptions = HIGH_DPI_OPTIONS;
    public static final String[] fpsOptions = HIGH_FPS_OPTIONS;
    public static final String[] bitrateOptions = HIGH_KPB_OPTIONS;
    public static final String[] customResolutionOptions = DPI_OPTIONS;
    public static final String[] customFpsOptions = FPS_OPTIONS;
    public static final String[] customBitrateOptions = KPB_OPTIONS;

    private ChannelParamOptions() {
    }
}
