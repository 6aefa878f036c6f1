/*
 * Drives the door-call screen under Robolectric and checks what it shows, what it sends to the
 * door and which RTC room it joins. setUp signs in through StartApp, clears the EventBus default
 * instance and picks a fresh room id. doorCalls delivers a CALL and keeps the controller for later
 * lifecycle steps, and answered seeds the room with door users, grants the microphone and presses
 * answer. ringing, lastSent and icon read the ring player, the last signal sent and an icon's
 * resource.
 */
package com.pelvero.yunchart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiServer;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import com.pelvero.StartApp;
import com.pelvero.shanxi.R;
import com.pelvero.yunchart.message.CallDoorMessage;
import com.pelvero.yunchart.message.PhoneDoorMessage;
import com.pelvero.yunchart.utils.CallDoorUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoorCallActivityTest {
    private Context context;
    /**
     * A new UUID for each test, so no two tests share an RTC room.
     */
    private String roomId;
    private RongRTCRoom room;
    /**
     * The controller of the latest screen that doorCalls opened; tests use it for lifecycle steps
     * and new intents.
     */
    private ActivityController<DoorCallActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = StartApp.signIn();
        // Nulling the private default instance makes EventBus.getDefault build a new bus, which
        // also drops sticky events left by earlier tests.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null); // no screen of an earlier test stays subscribed
        roomId = UUID.randomUUID().toString();
        room = RongRTCEngine.getInstance().getRoom(roomId);
    }

    private DoorCallActivity doorCalls(String roomId, String doorName, String doorId) {
        controller = StartApp.doorCalls(roomId, doorName, doorId);
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds one stream per type in the given order, so index 0 holds the first type, tagged video
     * or audio.
     */
    private static RongRTCRemoteUser door(String userId, MediaType... types) {
        List<RongRTCAVInputStream> streams = new ArrayList<>();
        for (MediaType type : types) {
            streams.add(new RongRTCAVInputStream(type, type == MediaType.VIDEO ? "video" : "audio"));
        }
        return new RongRTCRemoteUser(userId, streams);
    }

    private static CallDoorMessage lastSent() {
        List<Message> sent = RongIMClient.getInstance().sentMessages;
        return (CallDoorMessage) sent.get(sent.size() - 1).getContent();
    }

    /**
     * Reads CallDoorUtils' private player by reflection; a null or stopped player counts as not
     * ringing.
     */
    private static boolean ringing() throws Exception {
        Field field = CallDoorUtils.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(CallDoorUtils.getInstance());
        return player != null && player.isPlaying();
    }

    /**
     * Remote users are added before the call so the room is not empty when the screen joins; the
     * microphone grant lets answer go ahead instead of asking for permission.
     */
    private DoorCallActivity answered(RongRTCRemoteUser... users) {
        for (RongRTCRemoteUser user : users) {
            room.addRemoteUser(user);
        }
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DoorCallActivity activity = doorCalls(roomId, "东门", "door1");
        activity.findViewById(R.id.btn_answer_call).performClick();
        return activity;
    }

    /**
     * A CALL shows the door's name and the incoming controls and starts the ring. It also sends
     * RECEIVE to the door with the chat account and nick name that signIn stored.
     */
    @Test
    public void incomingCallShowsTheDoorRingsAndTellsTheDoor() throws Exception {
        DoorCallActivity activity = doorCalls(roomId, "东门", "door1");
        assertEquals("东门", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_coming_call).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_voice_control).getVisibility());
        assertTrue(ringing());
        Message sent = RongIMClient.getInstance().sentMessages.get(RongIMClient.getInstance().sentMessages.size() - 1);
        assertEquals("door1", sent.getTargetId());
        assertEquals("RECEIVE", lastSent().getState());
        assertEquals("resident1", lastSent().getContent());
        assertEquals("小王", lastSent().getName());
    }

    /**
     * An empty room, an empty door id, no room extra at all, or a new intent without a room each
     * finish the screen.
     */
    @Test
    public void callWithoutRoomOrDoorClosesAtOnce() {
        assertTrue(doorCalls("", "东门", "door1").isFinishing());
        assertTrue(doorCalls(roomId, "东门", "").isFinishing());
        Intent noRoom = new Intent().putExtra("targetId", "door1");
        assertTrue(Robolectric.buildActivity(DoorCallActivity.class, noRoom).setup().get().isFinishing());
        DoorCallActivity activity = doorCalls(roomId, "东门", "door1");
        // newIntent delivers the intent to the screen that is already open.
        controller.newIntent(noRoom);
        assertTrue(activity.isFinishing());
    }

    /**
     * A second call delivered to the open screen replaces the door name and the target. Its
     * content "a/" + id is joined as room "a" + id, with the slash removed.
     */
    @Test
    public void secondCallReusesTheOpenScreenAndJoinsWithoutSlashes() throws Exception {
        DoorCallActivity activity = doorCalls(roomId, "东门", "door1");
        RongRTCRoom second = RongRTCEngine.getInstance().getRoom("a" + roomId);
        second.addRemoteUser(door("door2", MediaType.VIDEO));
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RongIMClient.getInstance().deliver("door2", CallDoorMessage.obtain("CALL", "西门", "a/" + roomId));
        // The started intent is handed to the open screen, as the platform would do for a reused
        // activity.
        controller.newIntent(shadowOf((Application) context).getNextStartedActivity());
        assertEquals("西门", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("door2", RongIMClient.getInstance().sentMessages.get(RongIMClient.getInstance().sentMessages.size() - 1).getTargetId());
        assertTrue(ringing());
        activity.findViewById(R.id.btn_answer_call).performClick();
        assertNotNull(second.getLocalUser());
    }

    /**
     * Refusing sends REJECT, shows a toast, stops the ring and finishes the screen.
     */
    @Test
    public void refuseTellsTheDoorAndCloses() throws Exception {
        DoorCallActivity activity = doorCalls(roomId, "东门", "door1");
        activity.findViewById(R.id.btn_refuse_call).performClick();
        assertEquals("REJECT", lastSent().getState());
        assertEquals("拒绝开门", lastSent().getContent());
        assertEquals("拒接来电", ShadowToast.getTextOfLatestToast());
        assertFalse(ringing());
        assertTrue(activity.isFinishing());
    }

    /**
     * The door has an audio and a video stream. Its user is subscribed once, and only the video
     * stream, index 1, gets a view in local_container. The local user publishes with its video
     * disabled.
     */
    @Test
    public void answerJoinsTheRoomAndShowsTheDoorsVideo() throws Exception {
        RongRTCRemoteUser door = door("door1", MediaType.AUDIO, MediaType.VIDEO);
        DoorCallActivity activity = answered(door);
        assertEquals("ANSWER", lastSent().getState());
        assertFalse(ringing());
        assertNotNull(room.getLocalUser());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_voice_control).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_coming_call).getVisibility());
        assertEquals(1, door.getSubscriptions());
        assertEquals(ResourceState.DISABLED, room.getLocalUser().getDefaultVideoStream().getResourceState());
        assertTrue(room.getLocalUser().isPublished());
        FrameLayout container = activity.findViewById(R.id.local_container);
        assertEquals(1, container.getChildCount());
        assertSame(container.getChildAt(0), door.getRemoteAVStreams().get(1).getRongRTCVideoView());
        assertNull(door.getRemoteAVStreams().get(0).getRongRTCVideoView());
    }

    /**
     * With no remote user in the room, the screen leaves the room, toasts that the visitor hung up
     * and finishes.
     */
    @Test
    public void answerIntoAnEmptyRoomEndsTheCall() {
        DoorCallActivity activity = answered();
        assertEquals("访客已挂断", ShadowToast.getTextOfLatestToast());
        assertNull(room.getLocalUser());
        assertTrue(activity.isFinishing());
    }

    /**
     * The request recorded at launch is kept in asked, so a different last request shows that
     * answer asked again for RECORD_AUDIO. No ANSWER is sent and the room is not joined.
     */
    @Test
    public void answerWithoutTheMicrophoneOnlyAsksForIt() {
        DoorCallActivity activity = doorCalls(roomId, "东门", "door1");
        Object asked = shadowOf(activity).getLastRequestedPermission();
        activity.findViewById(R.id.btn_answer_call).performClick();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("RECEIVE", lastSent().getState());
        assertNull(room.getLocalUser());
    }

    /**
     * Hanging up after answering leaves the room, shows a toast and finishes the screen.
     */
    @Test
    public void hangUpQuitsTheRoom() {
        DoorCallActivity activity = answered(door("door1", MediaType.VIDEO));
        activity.findViewById(R.id.btn_hangup_call).performClick();
        assertNull(room.getLocalUser());
        assertEquals("挂断成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Before answering, the open button puts nothing into the room; after joining, it sends OPEN
     * with the nick name from signIn.
     */
    @Test
    public void openDoorSendsOpenIntoTheRoomOnceJoined() {
        DoorCallActivity activity = doorCalls(roomId, "东门", "door1");
        activity.findViewById(R.id.kaimen).performClick();
        assertTrue(room.messages.isEmpty());
        activity = answered(door("door1", MediaType.VIDEO));
        activity.findViewById(R.id.kaimen).performClick();
        CallDoorMessage open = (CallDoorMessage) room.messages.get(0).getContent();
        assertEquals("OPEN", open.getState());
        assertEquals("小王", open.getName());
    }

    /**
     * The speaker is on after answering; each button press flips the speaker or the microphone
     * mute and swaps its icon.
     */
    @Test
    public void speakerAndMuteToggle() {
        DoorCallActivity activity = answered(door("door1", MediaType.VIDEO));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        activity.findViewById(R.id.iv_handsfree).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.em_icon_speaker_normal, icon(activity, R.id.speaker));
        activity.findViewById(R.id.iv_handsfree).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.em_icon_speaker_on, icon(activity, R.id.speaker));
        activity.findViewById(R.id.ll_mute).performClick();
        assertTrue(RongRTCCapture.getInstance().isMuteMicrophone());
        assertEquals(R.drawable.em_icon_mute_on, icon(activity, R.id.mic));
        activity.findViewById(R.id.ll_mute).performClick();
        assertFalse(RongRTCCapture.getInstance().isMuteMicrophone());
        assertEquals(R.drawable.em_icon_mute_normal, icon(activity, R.id.mic));
    }

    /**
     * Returns the drawable resource the icon view was built from.
     */
    private static int icon(DoorCallActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A HANGUP ends an answered call. After the screen is destroyed, a HANGUP sent with no screen
     * open still ends the next screen once the main looper runs. The call after that stays open,
     * so the sticky event acts only once.
     */
    @Test
    public void doorHangingUpClosesTheScreenEvenBeforeItOpens() {
        DoorCallActivity activity = answered(door("door1", MediaType.VIDEO));
        RongIMClient.getInstance().deliver("door1", CallDoorMessage.obtain("HANGUP", "东门", roomId));
        assertEquals("访客已挂断", ShadowToast.getTextOfLatestToast());
        assertNull(room.getLocalUser());
        assertTrue(activity.isFinishing());
        // Destroying the screen unsubscribes it, so the next HANGUP has no subscriber when it is
        // posted.
        controller.pause().stop().destroy();
        RongIMClient.getInstance().deliver("door1", CallDoorMessage.obtain("HANGUP", "东门", roomId));
        activity = doorCalls(roomId, "东门", "door1");
        idle();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertFalse(doorCalls(roomId, "东门", "door1").isFinishing());
    }

    /**
     * An audio-only user leaving is ignored. A newly published video takes over the container and
     * is subscribed, an audio-mute event subscribes that user again, and the user going offline
     * ends the call. A second answered call then ends on onLeaveRoom.
     */
    @Test
    public void roomEventsEndTheCallOnlyWhenTheDoorsVideoGoes() {
        answered(door("door1", MediaType.VIDEO));
        RongRTCEventsListener events = room.getEventsListener();
        // The screen itself is the room's events listener, so the cast gives access to it.
        DoorCallActivity activity = (DoorCallActivity) events;
        events.onUserLeft(door("mic", MediaType.AUDIO));
        assertFalse(activity.isFinishing());
        RongRTCRemoteUser camera = door("camera", MediaType.VIDEO, MediaType.AUDIO);
        // The camera user's streams are video then audio, so index 0 is the view expected in the
        // container.
        events.onRemoteUserPublishResource(camera, camera.getRemoteAVStreams());
        assertSame(((FrameLayout) activity.findViewById(R.id.local_container)).getChildAt(0),
                camera.getRemoteAVStreams().get(0).getRongRTCVideoView());
        assertEquals(1, camera.getSubscriptions());
        events.onRemoteUserAudioStreamMute(camera, camera.getRemoteAVStreams().get(1), true);
        assertEquals(2, camera.getSubscriptions());
        events.onUserOffline(camera);
        assertEquals("访客网络故障已挂断", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        answered(door("door2", MediaType.VIDEO));
        activity = (DoorCallActivity) room.getEventsListener();
        activity.onLeaveRoom();
        assertEquals("网络断开", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * An OPEN in the room sets tv_call_state from the sender's name. HEAT contents in
     * value@verdict form set the people_heat text and color: 36.5@正常 turns it green and 38.2@异常
     * turns it red. 37.0, which has no @, leaves the previous text.
     */
    @Test
    public void roomMessagesShowOpeningAndTemperature() {
        answered(door("door1", MediaType.VIDEO));
        RongRTCEventsListener events = room.getEventsListener();
        DoorCallActivity activity = (DoorCallActivity) events;
        events.onReceiveMessage(Message.obtain(roomId, CallDoorMessage.obtain("OPEN", "物业", "OPEN")));
        assertEquals("物业已授权开门", ((TextView) activity.findViewById(R.id.tv_call_state)).getText().toString());
        TextView heat = activity.findViewById(R.id.people_heat);
        events.onReceiveMessage(Message.obtain(roomId, PhoneDoorMessage.obtain("HEAT", "36.5@正常")));
        assertEquals("访客体温正常36.5℃", heat.getText().toString());
        assertEquals(context.getResources().getColor(R.color.green), heat.getCurrentTextColor());
        events.onReceiveMessage(Message.obtain(roomId, PhoneDoorMessage.obtain("HEAT", "38.2@异常")));
        assertEquals("访客体温异常38.2℃", heat.getText().toString());
        assertEquals(context.getResources().getColor(R.color.red), heat.getCurrentTextColor());
        events.onReceiveMessage(Message.obtain(roomId, PhoneDoorMessage.obtain("HEAT", "37.0")));
        assertEquals("访客体温异常38.2℃", heat.getText().toString());
    }

    /**
     * After a denial with request code 100, the dialog's negative button asks again when a
     * rationale should be shown. When no rationale should be shown, it opens this app's details
     * settings instead.
     */
    @Test
    public void deniedMicrophoneAsksAgainOrLeadsToSettings() {
        DoorCallActivity activity = doorCalls(roomId, "东门", "door1");
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(audio[0], true);
        Object asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(100, audio, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(audio[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(audio[0], false);
        activity.onRequestPermissionsResult(100, audio, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.pelvero.shanxi", settings.getDataString());
    }

    /**
     * yuanchengKaiMen sends the serial, user id, session key and password to the backend. Without
     * an active network, the same call only shows a toast.
     */
    @Test
    public void remoteOpeningReachesTheBackend() throws Exception {
        final DoorCallActivity activity = doorCalls(roomId, "东门", "door1");
        final String serial = UUID.randomUUID().toString();
        activity.yuanchengKaiMen(serial, "8888");
        // waitFor runs the main looper for up to ten seconds, until the server has recorded an
        // opening with this serial and the expected fields.
        assertTrue(StartApp.waitFor(() -> {
            synchronized (ApiServer.class) {
                for (Map<String, String> opening : ApiServer.doorOpenings) {
                    if (serial.equals(opening.get("device_sncode"))) {
                        return Arrays.asList("m1", "s1", "8888").equals(
                                Arrays.asList(opening.get("user_id"), opening.get("session_key"), opening.get("smd_opwd")));
                    }
                }
            }
            return false;
        }));
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.yuanchengKaiMen(serial, "8888");
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
    }

    /**
     * While the call is answered the keyguard is disabled, and a resume clears all notifications.
     * Destroy then ends the ring started afterwards, restores normal audio mode, clears the room
     * listener, unregisters from EventBus and re-enables the keyguard.
     */
    @Test
    public void resumeClearsNotificationsAndDestroyLetsGo() throws Exception {
        DoorCallActivity activity = answered(door("door1", MediaType.VIDEO));
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());
        // pause then resume runs onResume again, which is expected to cancel all notifications.
        controller.pause().resume();
        assertEquals(0, shadowOf(notifications).size());
        CallDoorUtils.getInstance().onIncomingCallRinging(context);
        controller.pause().stop().destroy();
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode());
        assertFalse(ringing());
        assertNull(room.getEventsListener());
        assertFalse(EventBus.getDefault().isRegistered(activity));
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }
}
