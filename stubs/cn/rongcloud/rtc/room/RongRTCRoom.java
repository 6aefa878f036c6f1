/* Stand-in for the RongCloud RTC SDK (not served by any registry here): a room in memory. */
package cn.rongcloud.rtc.room;

import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a room in memory: one local user, remote users keyed by id, one events listener that
 * registering replaces, and a message list; sendMessage appends, then calls onAttached and
 * onSuccess at once.
 */
public class RongRTCRoom {
    private final String roomId;
    private final Map<String, RongRTCRemoteUser> remoteUsers = new LinkedHashMap<>();
    private RongRTCLocalUser localUser;
    private RongRTCEventsListener eventsListener;
    /** The messages sent into the room, in order. */
    public final List<Message> messages = new ArrayList<>();

    public RongRTCRoom(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public RongRTCLocalUser getLocalUser() {
        return localUser;
    }

    public void setLocalUser(RongRTCLocalUser localUser) {
        this.localUser = localUser;
    }

    public Map<String, RongRTCRemoteUser> getRemoteUsers() {
        return remoteUsers;
    }

    /** The far side: a user with its streams is in the room. */
    public void addRemoteUser(RongRTCRemoteUser user) {
        remoteUsers.put(user.getUserId(), user);
    }

    public RongRTCEventsListener getEventsListener() {
        return eventsListener;
    }

    public void registerEventsListener(RongRTCEventsListener listener) {
        eventsListener = listener;
    }

    public void unRegisterEventsListener(RongRTCEventsListener listener) {
        if (eventsListener == listener) {
            eventsListener = null;
        }
    }

    public void sendMessage(String targetId, MessageContent content, IRongCallback.ISendMediaMessageCallback callback) {
        Message message = Message.obtain(targetId, content);
        messages.add(message);
        callback.onAttached(message);
        callback.onSuccess(message);
    }
}
