/*
 * Holds the door-call singleton that MyApplication registers as the IM message listener.
 * onReceived opens the call screen for a CALL and posts a sticky HANGUP event for that screen. The
 * ring methods share one MediaPlayer field, callAnyOne sends signals back to a door, and
 * cancelPushMessage clears notifications through the global context.
 */
package com.pelvero.yunchart.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.util.Log;

import com.pelvero.yunchart.message.CallDoorMessage;
import com.pelvero.yunchart.modle.CallDoorBean;
import com.pelvero.yunchart.ui.DoorCallActivity;
import com.terence.net.download.DownFileDao;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.greenrobot.eventbus.EventBus;

/** 云呼门：铃声、通知和门禁消息 */
public class CallDoorUtils implements RongIMClient.OnReceiveMessageListener {
    private static final CallDoorUtils INSTANCE = new CallDoorUtils();
    /**
     * The player of the current ring, or null after stopRing; stopRing only releases the player
     * this field holds.
     */
    private MediaPlayer mMediaPlayer;

    public static CallDoorUtils getInstance() {
        return INSTANCE;
    }

    /** 循环播放默认来电铃声 */
    public void onIncomingCallRinging(Context context) {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            mMediaPlayer.setLooping(true);
            // prepare runs synchronously before start; any failure here is logged and the phone
            // stays silent.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.d("hujiao", "onIncomingCallRinging: " + e);
        }
    }

    public void stopRing() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // Nulling the field makes a second stopRing do nothing.
            mMediaPlayer = null;
        }
    }

    public void cancelPushMessage() {
        NotificationManager manager = (NotificationManager) DownFileDao.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // This removes every notification the app has posted, not only call notifications.
        manager.cancelAll();
    }

    /** 给 targetId 发送门禁消息 */
    public static void callAnyOne(String state, String content, String targetId, String name, String pushContent,
                                  String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        // The signal is addressed to targetId, for example the door's user id taken from an
        // incoming CALL.
        Message message = Message.obtain(targetId, CallDoorMessage.obtain(state, name, content));
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    /** 门禁设备的 CALL 打开来电界面，HANGUP 通知来电界面关闭 */
    @Override
    public boolean onReceived(Message message, int left) {
        if (message.getContent() instanceof CallDoorMessage) {
            CallDoorMessage callDoorMessage = (CallDoorMessage) message.getContent();
            Log.d("hujiao", "onReceived: " + callDoorMessage.getState());
            if ("CALL".equals(callDoorMessage.getState())) {
                // The CALL content is passed as the room to join, and the sender's user id as the
                // door to answer.
                DoorCallActivity.intentToDoorCallActivity(DownFileDao.mContext, callDoorMessage.getContent(),
                        callDoorMessage.getName(), message.getSenderUserId());
            } else if ("HANGUP".equals(callDoorMessage.getState())) {
                // Posted sticky so that a call screen which registers later still gets the
                // hang-up.
                EventBus.getDefault().postSticky(new CallDoorBean("HANGUP"));
            }
        }
        return false;
    }
}
