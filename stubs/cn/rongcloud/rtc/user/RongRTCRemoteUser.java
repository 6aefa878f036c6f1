/* Stand-in for the RongCloud RTC SDK (not served by any registry here): the far side's user. */
package cn.rongcloud.rtc.user;

import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;

import java.util.List;

public class RongRTCRemoteUser {
    private final String userId;
    private final List<RongRTCAVInputStream> streams;
    private int subscriptions;

    public RongRTCRemoteUser(String userId, List<RongRTCAVInputStream> streams) {
        this.userId = userId;
        this.streams = streams;
    }

    public String getUserId() {
        return userId;
    }

    public List<RongRTCAVInputStream> getRemoteAVStreams() {
        return streams;
    }

    /** How many times its streams were subscribed. */
    public int getSubscriptions() {
        return subscriptions;
    }

    public void subscribeAvStream(List<RongRTCAVInputStream> streams, RongRTCResultUICallBack callBack) {
        subscriptions++;
        callBack.onSuccess();
    }
}
