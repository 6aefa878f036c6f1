/* Stand-in for the RongCloud RTC SDK (not served by any registry here): the video view; it
 * renders nothing. */
package cn.rongcloud.rtc.engine.view;

import android.content.Context;
import android.view.View;

public class RongRTCVideoView extends View {
    public RongRTCVideoView(Context context) {
        super(context);
    }
}
