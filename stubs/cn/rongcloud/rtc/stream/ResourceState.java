/* Stand-in for the RongCloud RTC SDK (not served by any registry here). */
package cn.rongcloud.rtc.stream;

public enum ResourceState {
    NORMAL, DISABLED
}
