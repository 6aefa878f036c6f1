/* Stand-in for the RongCloud IM client (cloud service, not served by any registry here). It keeps the
 * messages the app sends in memory, and the far side (the door device) hands messages in through
 * deliver(), which reaches the registered receive listener. Callers are on the main thread. */
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static OnReceiveMessageListener sListener;
    /** What the app has sent, in order. */
    public final List<Message> sentMessages = new ArrayList<>();

    public enum ErrorCode {
        UNKNOWN
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sListener = listener;
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMediaMessageCallback callback) {
        sentMessages.add(message);
        callback.onAttached(message);
        callback.onSuccess(message);
    }

    /** The far side: a message from senderUserId arrives. */
    public void deliver(String senderUserId, MessageContent content) {
        Message received = Message.obtain(senderUserId, content);
        received.setSenderUserId(senderUserId);
        if (sListener != null) {
            sListener.onReceived(received, 0);
        }
    }
}
