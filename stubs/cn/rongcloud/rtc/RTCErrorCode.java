/* Stand-in for the RongCloud RTC SDK (not served by any registry here): error codes. */
package cn.rongcloud.rtc;

public enum RTCErrorCode {
    RongRTCCodeNotInRoom(50007, "not in room");

    private final int value;
    private final String reason;

    RTCErrorCode(int value, String reason) {
        this.value = value;
        this.reason = reason;
    }

    public int getValue() {
        return value;
    }

    public String gerReason() {
        return reason;
    }
}
