/* Stand-in for the RongCloud RTC SDK (not served by any registry here): its log. */
package cn.rongcloud.rtc.utils;

import android.util.Log;

public class FinLog {
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
