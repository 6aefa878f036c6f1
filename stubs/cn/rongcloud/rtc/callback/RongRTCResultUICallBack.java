/* Stand-in for the RongCloud RTC SDK (not served by any registry here): a result callback. */
package cn.rongcloud.rtc.callback;

import cn.rongcloud.rtc.RTCErrorCode;

public abstract class RongRTCResultUICallBack {
    public abstract void onUiSuccess();

    public abstract void onUiFailed(RTCErrorCode errorCode);

    public void onSuccess() {
        onUiSuccess();
    }

    public void onFailed(RTCErrorCode errorCode) {
        onUiFailed(errorCode);
    }
}
