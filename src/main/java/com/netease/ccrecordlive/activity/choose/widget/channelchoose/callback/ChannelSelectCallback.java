package com.netease.ccrecordlive.activity.choose.widget.channelchoose.callback;

/**
 * Told when the custom stream parameters have been confirmed in the ChannelChooser.
 */
public interface ChannelSelectCallback {

    /**
     * @param options the chosen indices {resolution, fps, bitrate}
     */
    void onChannelSelected(Object options);
}
