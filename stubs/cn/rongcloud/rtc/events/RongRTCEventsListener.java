/* Stand-in for the RongCloud RTC SDK (not served by any registry here): room events. */
package cn.rongcloud.rtc.events;

import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import io.rong.imlib.model.Message;

import java.util.List;

/**
 * Room events a listener receives: remote users publishing, muting, joining or leaving, video
 * tracks and frames, and messages.
 */
public interface RongRTCEventsListener {
    void onRemoteUserPublishResource(RongRTCRemoteUser user, List<RongRTCAVInputStream> streams);

    void onRemoteUserUnPublishResource(RongRTCRemoteUser user, List<RongRTCAVInputStream> streams);

    void onRemoteUserAudioStreamMute(RongRTCRemoteUser user, RongRTCAVInputStream stream, boolean mute);

    void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser user, RongRTCAVInputStream stream, boolean enable);

    void onUserJoined(RongRTCRemoteUser user);

    void onUserLeft(RongRTCRemoteUser user);

    void onUserOffline(RongRTCRemoteUser user);

    void onLeaveRoom();

    void onVideoTrackAdd(String userId, String tag);

    void onFirstFrameDraw(String userId, String tag);

    void onReceiveMessage(Message message);
}
