/* Stand-in for the RongCloud RTC SDK (not served by any registry here): the local microphone. */
package cn.rongcloud.rtc.stream.local;

public class RongRTCCapture {
    private static final RongRTCCapture INSTANCE = new RongRTCCapture();
    private boolean muteMicrophone;

    public static RongRTCCapture getInstance() {
        return INSTANCE;
    }

    public void muteMicrophone(boolean mute) {
        muteMicrophone = mute;
    }

    public boolean isMuteMicrophone() {
        return muteMicrophone;
    }
}
