/* Stand-in for the RongCloud RTC SDK (not served by any registry here): a remote user's stream. */
package cn.rongcloud.rtc.stream.remote;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.stream.MediaType;

public class RongRTCAVInputStream {
    private final MediaType mediaType;
    private final String tag;
    private RongRTCVideoView videoView;

    public RongRTCAVInputStream(MediaType mediaType, String tag) {
        this.mediaType = mediaType;
        this.tag = tag;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getTag() {
        return tag;
    }

    public RongRTCVideoView getRongRTCVideoView() {
        return videoView;
    }

    public void setRongRTCVideoView(RongRTCVideoView videoView) {
        this.videoView = videoView;
    }
}
