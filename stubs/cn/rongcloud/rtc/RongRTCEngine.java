/* Stand-in for the RongCloud RTC engine (cloud rooms and a native media SDK, not served by any
 * registry here). Rooms live in memory; the far side (the door device) reaches a room through
 * getRoom() to put its user and streams in. Callbacks answer at once on the caller's (main) thread. */
package cn.rongcloud.rtc;

import android.content.Context;

import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.user.RongRTCLocalUser;

import java.util.HashMap;
import java.util.Map;

public class RongRTCEngine {
    private static final RongRTCEngine INSTANCE = new RongRTCEngine();
    private final Map<String, RongRTCRoom> rooms = new HashMap<>();

    public static RongRTCEngine getInstance() {
        return INSTANCE;
    }

    public RongRTCVideoView createVideoView(Context context) {
        return new RongRTCVideoView(context);
    }

    /** The room of that id, made when first asked for. */
    public RongRTCRoom getRoom(String roomId) {
        if (!rooms.containsKey(roomId)) {
            rooms.put(roomId, new RongRTCRoom(roomId));
        }
        return rooms.get(roomId);
    }

    public void joinRoom(String roomId, JoinRoomUICallBack callBack) {
        RongRTCRoom room = getRoom(roomId);
        room.setLocalUser(new RongRTCLocalUser());
        callBack.onSuccess(room);
    }

    public void quitRoom(String roomId, RongRTCResultUICallBack callBack) {
        RongRTCRoom room = rooms.get(roomId);
        if (room == null || room.getLocalUser() == null) {
            callBack.onFailed(RTCErrorCode.RongRTCCodeNotInRoom);
            return;
        }
        room.setLocalUser(null);
        callBack.onSuccess();
    }
}
