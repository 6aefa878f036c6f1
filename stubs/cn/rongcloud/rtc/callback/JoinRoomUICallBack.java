/* Stand-in for the RongCloud RTC SDK (not served by any registry here): the join callback. */
package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.room.RongRTCRoom;

public abstract class JoinRoomUICallBack {
    protected abstract void onUiSuccess(RongRTCRoom room);

    protected abstract void onUiFailed(RTCErrorCode errorCode);

    public void onSuccess(RongRTCRoom room) {
        onUiSuccess(room);
    }
}
