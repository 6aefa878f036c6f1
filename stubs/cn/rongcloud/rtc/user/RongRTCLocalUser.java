/* Stand-in for the RongCloud RTC SDK (not served by any registry here): this app's user in a room. */
package cn.rongcloud.rtc.user;

import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.stream.local.RongRTCAVOutputStream;

public class RongRTCLocalUser {
    private final RongRTCAVOutputStream defaultVideoStream = new RongRTCAVOutputStream();
    private boolean published;

    public RongRTCAVOutputStream getDefaultVideoStream() {
        return defaultVideoStream;
    }

    public void publishDefaultAVStream(RongRTCResultUICallBack callBack) {
        published = true;
        callBack.onSuccess();
    }

    public boolean isPublished() {
        return published;
    }
}
