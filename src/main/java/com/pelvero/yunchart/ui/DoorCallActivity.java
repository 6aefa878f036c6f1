/*
 * Runs the incoming door-call screen: it rings and notifies the caller as soon as it opens, then
 * either joins an RTC room on answer or sends a rejection. The room id and target id come in as
 * intent extras through onCreate or onNewIntent. Answering joins the room, subscribes to every
 * remote stream, shows the remote video and publishes local audio only. The shared field
 * mRongRTCRoom stays null until the join succeeds, and onBack uses it to choose between rejecting
 * and quitting. Each way of ending the call first sets state, which is the text shown in the
 * closing toast.
 */
package com.pelvero.yunchart.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.ResourceState;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.FinLog;

import com.pelvero.control.Futil;
import com.pelvero.shanxi.R;
import com.pelvero.util.Encrypt;
import com.pelvero.util.SharedPreUtils;
import com.pelvero.util.ToastUtil;
import com.pelvero.yunchart.message.CallDoorMessage;
import com.pelvero.yunchart.message.PhoneDoorMessage;
import com.pelvero.yunchart.modle.CallDoorBean;
import com.pelvero.yunchart.utils.CallDoorUtils;
import com.terence.net.download.DownFileDao;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.push.RongPushClient;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云门禁 云呼门
 *
 */

public class DoorCallActivity extends Activity
        implements RongRTCEventsListener, View.OnClickListener {

    private static final String TAG = "MainActivity";
    /**
     * Null until joinRoom succeeds; onBack, opendoor and the kaimen click test it to tell whether
     * the call was answered.
     */
    private RongRTCRoom mRongRTCRoom;

    /**
     * Although named local, this view is bound to the remote stream tagged "video", so it shows
     * the door's camera, not this device.
     */
    private RongRTCVideoView local;
    private FrameLayout localContainer;
    private AlertDialog mAlertDialog;
    private static final int REQUESTCODE = 100;
    private TextView mHeatTv;
    private TextView mWeiZhi;
    private View mCallInLL;
    private View mCallOutLL;
    private ImageView mMic;
    private ImageView mSpeaker;
    /**
     * Kept as "" rather than null so the empty checks and quitRoom in onDestroy get a string even
     * when no extra was supplied.
     */
    private String mRoomId = "";
    private String mTargetId;
    private String mName;
    private KeyguardManager.KeyguardLock mKeyguardLock; // receive() disables the keyguard, onDestroy re-enables it
    private RongRTCLocalUser mLocalUser; // 本地user实例。
    /**
     * True means the microphone is muted, because the ll_mute handler passes this value straight
     * to muteMicrophone.
     */
    private boolean mOpenMic = false; // 默认不开启麦克风
    private boolean mOpenSpeaker = true; // 默认开启扬声器
    private TextView mState;
    /**
     * Text of the toast shown when the call ends. The default covers a plain refusal; hangup,
     * visitor leave and network loss each overwrite it before onBack or quit runs.
     */
    private String state = "拒接来电";

    private Handler mHandler = new Handler();

    /**
     * @param context
     * @param roomId     房间Id
     * @param name       设备名
     * @param targetId   目标Id
     */
    public static synchronized void intentToDoorCallActivity(Context context, String roomId,String name,String targetId) {
        // FLAG_ACTIVITY_NEW_TASK is required because the caller may pass a non-Activity context,
        // such as a service or receiver. The extra keys must match the ones read in onCreate and
        // onNewIntent.
        Intent intent = new Intent(context, DoorCallActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("name", name);
        intent.putExtra("targetId", targetId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 远程开门接口
     *
     * @param deviceSncode 设备编码
     * @param smdOpwd      开门密码
     */
    public void yuanchengKaiMen(String deviceSncode, String smdOpwd) {
        // Sends nothing when offline and only shows a toast. Otherwise the stored member id and
        // session key go with the device code and password, Encrypt.setMap fills in the API
        // fields, and the reply goes to mHandler with tag -222.
        if (Futil.isNetworkConnected()) {
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("user_id", SharedPreUtils.getString("member_id","", DownFileDao.mContext));
            hashMap.put("session_key", SharedPreUtils.getString("session_key","", DownFileDao.mContext));
            hashMap.put("device_sncode",deviceSncode);
            hashMap.put("smd_opwd",smdOpwd);
            Encrypt.setMap(hashMap,"ml_api","sde","net_open_door");
            Futil.xutils("http://api.service.example/",hashMap,mHandler,-222);
        } else {
            ToastUtil.show("无网络");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A second call arriving while this screen is alive comes here instead of onCreate. The
        // intent is replaced first so that getIntent() returns the new extras.
        setIntent(intent);
        mRoomId = getIntent().getStringExtra("room_id");
        // Every "/" is removed from the room id, so "a/b" becomes "ab"; onCreate does the same, so
        // both paths join the same room name.
        mRoomId = mRoomId == null ? "" : mRoomId.replace("/", "");
        mTargetId = getIntent().getStringExtra("targetId");
        mName = getIntent().getStringExtra("name");
        // A call with no room or no target cannot be answered or rejected, so the screen closes
        // without ringing.
        if (TextUtils.isEmpty(mRoomId) || TextUtils.isEmpty(mTargetId)){
            finish();
            return;
        }
        if (mWeiZhi != null && !TextUtils.isEmpty(mName)) {
            mWeiZhi.setText(mName);
        }
        if (!TextUtils.isEmpty(mRoomId)) {
            // The new call is rung and announced exactly as in onCreate; room and view state from
            // an earlier call are not reset here.
            receive();
        } else {
            onBack();
        }
        super.onNewIntent(intent);
    }

    /**
     * Handles a hang-up from the visitor that is posted through EventBus. Because the event is
     * sticky, it could arrive as soon as register() is called in onCreate.
     */
    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void onCallChage(CallDoorBean bean) {
        if (bean!=null){
            if (bean.getClose().equals("HANGUP")){
                Log.d("hujiao", "onReceived:EVENbus挂断" );
                // Sticky events are delivered again on every later registration, so without this
                // the next call screen would get the old HANGUP at once and close.
                EventBus.getDefault().removeAllStickyEvents();
                state = "访客已挂断";
                // quit only acts if the room was joined; before answering, the screen simply
                // closes without sending REJECT.
                quit();
                stopRing();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // Clears the push notifications that announced this call, so they stay clear whether the
        // screen opens from a notification or is already showing.
        RongPushClient.clearAllPushNotifications(this);
        CallDoorUtils.getInstance().cancelPushMessage();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED and FLAG_TURN_SCREEN_ON below let the call screen appear over a
        // locked, dark device; KEEP_SCREEN_ON stops it dimming during the call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // requestWindowFeature must run before setContentView, which is why it comes here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //锁屏和点亮屏幕的时候显示(KeyguardManager)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.main_activity_layout);
        // initView runs before the extras are read because the early finish below still needs the
        // views created.
        initView();
        mRoomId = getIntent().getStringExtra("room_id");
        mRoomId = mRoomId == null ? "" : mRoomId.replace("/", "");
        mTargetId = getIntent().getStringExtra("targetId");
        mName = getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(mRoomId) || TextUtils.isEmpty(mTargetId)){
            finish();
            return;
        }
        if (!TextUtils.isEmpty(mName)) {
            mWeiZhi.setText(mName);
        }
        // Registration comes after the empty-id check, so a screen that finishes at once never
        // subscribes to the hang-up event.
        EventBus.getDefault().register(this);//eventbus注册
        if (!TextUtils.isEmpty(mRoomId)) {
            receive();
        } else {
            onBack();
        }

        // Asks for the microphone early so it is usually granted by the time the user taps answer;
        // the boolean result is ignored here.
        checkSelfPermission();
    }

    /**
     * 检查权限
     *
     * @return
     */
    private boolean checkSelfPermission() {
        // Runtime permissions exist only from API 23; earlier devices got RECORD_AUDIO at install,
        // so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean canAudio = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            if (!canAudio) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUESTCODE);
                return false;
            }
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each denied permission gets its own dialog. The label becomes camera when the name
        // contains "CAMERA" and microphone otherwise.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                final String permission = permissions[i];
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                String permissionName = permission.contains("CAMERA") ? "相机" : "麦克风";
                // When the system will still show its prompt, the dialog just asks again.
                // Otherwise the user chose "don't ask again", so the dialog opens the app's
                // settings page instead.
                if (shouldShow) {
                    mAlertDialog = new AlertDialog.Builder(this).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(DoorCallActivity.this, new String[]{
                                    permission
                            }, REQUESTCODE);
                        }
                    }).setTitle("温馨提示").setMessage("请授予" + permissionName + "权限,用于音视频通话").create();
                    mAlertDialog.show();
                } else {

                    mAlertDialog = new AlertDialog.Builder(this).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // From API 9 the standard app-details settings action with a package:
                            // URI is used. The older branch targets the settings app's
                            // InstalledAppDetails screen directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setClassName("com.android.settings",
                                        "com.android.settings.InstalledAppDetails");
                                intent.putExtra("com.android.settings.ApplicationPkgName",
                                        getPackageName());
                            }
                            startActivity(intent);
                        }
                    }).setTitle("温馨提示").setMessage("请授予" + permissionName + "权限,用于音视频通话").create();//去开启权限
                    mAlertDialog.show();
                }
            }
        }
    }

    /**
     * 停止铃声
     */
    public void stopRing() {
        CallDoorUtils.getInstance().stopRing();
    }

    /**
     * 解除锁屏并点亮屏幕
     * @param context
     */
    public void wakeUpAndUnlock(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard lock is created once and reused, so onDestroy re-enables the same lock that
        // receive() disabled.
        if (mKeyguardLock == null) {
            mKeyguardLock = km.newKeyguardLock("unLock");
        }
        //解锁
        mKeyguardLock.disableKeyguard();
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, so it can be released
        // at once; the window flags keep it on after that.
        if (!pm.isScreenOn()) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
            //点亮屏幕
            wl.acquire();
            //释放
            wl.release();
        }
    }

    /**
     * Wakes and unlocks the device and restarts the ringtone, stopping any ringtone already
     * playing first. It then sends RECEIVE to the target, using this account's chat id and
     * nickname, to confirm the call reached the device. Send results are ignored.
     */
    private void receive() {//弹出框显示来电信息
        wakeUpAndUnlock(this);
        CallDoorUtils.getInstance().stopRing();
        CallDoorUtils.getInstance().onIncomingCallRinging(this);
        CallDoorUtils.callAnyOne("RECEIVE", SharedPreUtils.getString("chat_account", this), mTargetId, SharedPreUtils.getString("nick_name", this), "", "", new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onCanceled(Message message) {

            }
        });
    }

    private void initView() {
        // Created once per screen and reused for every remote video stream that arrives later.
        local = RongRTCEngine.getInstance().createVideoView(this);
        localContainer = findViewById(R.id.local_container);
        mWeiZhi = findViewById(io.rong.callkit.R.id.name);
        mState = findViewById(R.id.tv_call_state);
        mHeatTv = findViewById(R.id.people_heat);
        mCallInLL = findViewById(R.id.ll_voice_control);
        mCallOutLL = findViewById(R.id.ll_coming_call);
        mSpeaker = findViewById(R.id.speaker);
        mMic = findViewById(R.id.mic);
        // The screen starts on the incoming-call controls; the in-call controls appear only after
        // joinRoom succeeds.
        inRoomFail();
        findViewById(R.id.btn_answer_call).setOnClickListener(this);
        findViewById(R.id.btn_refuse_call).setOnClickListener(this);
        findViewById(R.id.btn_hangup_call).setOnClickListener(this);
        findViewById(R.id.iv_handsfree).setOnClickListener(this);
        findViewById(R.id.ll_mute).setOnClickListener(this);
        findViewById(R.id.kaimen).setOnClickListener(this);
    }

    //接听成功界面
    private void inRoomSuss() {
        mCallInLL.setVisibility(View.VISIBLE);
        mCallOutLL.setVisibility(View.GONE);
    }

    //接听失败界面
    private void inRoomFail() {
        mCallInLL.setVisibility(View.GONE);
        mCallOutLL.setVisibility(View.VISIBLE);
    }

    /**
     * The ringtone stops before joining, so it ends even if the join fails and the incoming-call
     * controls come back.
     */
    private void joinRoom() {
        stopRing();
        Log.d(TAG, "joinRoom: =" + mRoomId);
        RongRTCEngine.getInstance().joinRoom(mRoomId, new JoinRoomUICallBack() {
            @Override
            protected void onUiSuccess(RongRTCRoom room) {
                //显示通话请求成功界面
                inRoomSuss();
                // The order matters: the room must be stored before the listener, subscriptions
                // and remote views are set up, because each returns silently when mRongRTCRoom is
                // null. mLocalUser must likewise be set before publishDefaultStream.
                mRongRTCRoom = room;
                mLocalUser = mRongRTCRoom.getLocalUser();
                setEnableSpeakerphone(mOpenSpeaker);
                setEventListener();
                subscribeAll();
                publishDefaultStream();
                addRemoteUsersView();

            }

            @Override
            protected void onUiFailed(RTCErrorCode errorCode) {
                inRoomFail();
            }
        });
    }
    /**
     * 设置是否打开扬声器功能
     *
     * @param enabled
     */
    private void setEnableSpeakerphone(boolean enabled) {
        // The mode is switched to MODE_IN_COMMUNICATION before routing to the speaker so the
        // setting applies to call audio; onDestroy puts MODE_NORMAL back.
        AudioManager audioManager =
                (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            FinLog.v("RongRTCCapture",
                    "setSpeakerphoneOn :16842766");
            // enabled 为true时，为扬声器外放
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(enabled);
        }
    }

    private void setEventListener() {
        if (mRongRTCRoom != null) {
            mRongRTCRoom.registerEventsListener(this);
        }
    }

    private void removeListener() {
        if (mRongRTCRoom != null) {
            mRongRTCRoom.unRegisterEventsListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown restores audio mode, stops ringing, re-enables the keyguard and leaves the room
        // by mRoomId. It runs even if the call was never answered.
        super.onDestroy();
        AudioManager audioManager =
                (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        stopRing();
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
        removeListener();
        RongRTCEngine.getInstance().quitRoom(mRoomId, new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {

            }

            @Override
            public void onUiFailed(RTCErrorCode errorCode) {

            }
        });
        EventBus.getDefault().unregister(this);//注销eventbus
    }

    private void addRemoteUsersView() {
        if (mRongRTCRoom != null) {
            // If the room has no remote users right after joining, the visitor has already gone,
            // so the call ends with the hang-up message.
            Map<String, RongRTCRemoteUser> remoteUsers = mRongRTCRoom.getRemoteUsers();
            Collection<RongRTCRemoteUser> values = remoteUsers.values();
            if (values != null && values.size() > 0) {
                for (RongRTCRemoteUser user : values) {
                    List<RongRTCAVInputStream> resources = user.getRemoteAVStreams();
                    for (RongRTCAVInputStream stream : resources) {
                        Log.d(TAG, "onRemoteUserPublishResource: id=" + stream.getTag());
                        if (stream.getMediaType() == MediaType.VIDEO) {
                            // Only a video stream tagged "video" is shown. The container is
                            // cleared first so that re-adding the shared view never gives it two
                            // parents.
                            if (stream.getTag().equals("video")) {
                                localContainer.removeAllViews();
                                localContainer.addView(local);
                                stream.setRongRTCVideoView(local);
                            }
                        }
                    }
                }
            } else {
                state = "访客已挂断";
                onBack();
            }

        }

    }

    private void subscribeAll() {
        if (mRongRTCRoom != null) {
            Map<String, RongRTCRemoteUser> remoteUsers = mRongRTCRoom.getRemoteUsers();
            Collection<RongRTCRemoteUser> values = remoteUsers.values();
            // Every stream of every user already in the room is subscribed; users who publish
            // later are handled in onRemoteUserPublishResource.
            for (RongRTCRemoteUser user : values) {
                Log.d(TAG, "subscribeAll: id=" + user.getUserId());
                user.subscribeAvStream(user.getRemoteAVStreams(), new RongRTCResultUICallBack() {
                    @Override
                    public void onUiSuccess() {
                        Log.d(TAG, "onUiSuccess: 订阅远端门禁成功");
                    }

                    @Override
                    public void onUiFailed(RTCErrorCode errorCode) {
                        Log.d(TAG, "onUiSuccess: 订阅远端门禁失败");
                    }
                });

            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 创建本地音视频流。
    private void publishDefaultStream() {
        if (mLocalUser != null) {
            // The local video stream is disabled before publishing, so only microphone audio
            // reaches the door, which the success toast reflects.
            mLocalUser.getDefaultVideoStream().setResourceState(ResourceState.DISABLED);
            mLocalUser.publishDefaultAVStream(new RongRTCResultUICallBack() {
                @Override
                public void onUiSuccess() {
                    Toast.makeText(DoorCallActivity.this, "发布音频数据成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUiFailed(RTCErrorCode errorCode) {
                    Toast.makeText(DoorCallActivity.this, "发布资源失败" + errorCode.gerReason() + errorCode.getValue(), Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    private RongRTCVideoView getNewVideoView() {
        Log.i(TAG, "getNewVideoView()");
        return RongRTCEngine.getInstance().createVideoView(this);
    }

    @Override
    public void onRemoteUserPublishResource(RongRTCRemoteUser rongRTCRemoteUser, List<RongRTCAVInputStream> list) {

        // This reads all of the user's current streams rather than just the new list, binds the
        // "video" stream to the shared view and re-subscribes to everything that user publishes.
        List<RongRTCAVInputStream> resources = rongRTCRemoteUser.getRemoteAVStreams();
        for (RongRTCAVInputStream stream : resources) {
            Log.d("jihuo", "onRemoteUserPublishResource: id=" + stream.getTag());
            if (stream.getMediaType() == MediaType.VIDEO) {
                if (stream.getTag().equals("video")) {
                    stream.setRongRTCVideoView(local);
                }
            }
        }
        // 订阅远端音视频流
        Log.d(TAG, "subscribeAll: id=" + rongRTCRemoteUser.getUserId());
        rongRTCRemoteUser.subscribeAvStream(rongRTCRemoteUser.getRemoteAVStreams(), new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                Toast.makeText(DoorCallActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUiFailed(RTCErrorCode errorCode) {
                Toast.makeText(DoorCallActivity.this, "订阅失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRemoteUserUnPublishResource(RongRTCRemoteUser rongRTCRemoteUser, List<RongRTCAVInputStream> list) {

    }

    @Override
    public void onRemoteUserAudioStreamMute(RongRTCRemoteUser rongRTCRemoteUser, RongRTCAVInputStream rongRTCAVInputStream, boolean b) {
        // A mute change on the visitor's audio triggers a fresh subscription to all of that user's
        // streams.
        rongRTCRemoteUser.subscribeAvStream(rongRTCRemoteUser.getRemoteAVStreams(), new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                Toast.makeText(DoorCallActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUiFailed(RTCErrorCode errorCode) {
                Toast.makeText(DoorCallActivity.this, "订阅失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser rongRTCRemoteUser, RongRTCAVInputStream rongRTCAVInputStream, boolean b) {

    }

    @Override
    public void onUserJoined(RongRTCRemoteUser rongRTCRemoteUser) {

    }

    @Override
    public void onUserLeft(RongRTCRemoteUser rongRTCRemoteUser) {
        // Room callbacks can arrive after the activity is destroyed; returning early avoids toasts
        // and finish calls on a dead screen.
        if (isDestroyed()) {
            return;
        }
        List<RongRTCAVInputStream> streams = rongRTCRemoteUser.getRemoteAVStreams();

        // The call ends only if the departing user had a video stream. For example, a user with
        // only an audio stream can leave without closing the screen.
        for (int i = 0; i < streams.size(); i++) {
            boolean isExitVideoStream = streams.get(i).getMediaType() == MediaType.VIDEO;
            if (isExitVideoStream) {
                state = "访客网络故障已挂断";
                onBack();
                break;
            }
        }
    }

    @Override
    public void onUserOffline(RongRTCRemoteUser rongRTCRemoteUser) {
        if (isDestroyed()) {
            return;
        }
        List<RongRTCAVInputStream> streams = rongRTCRemoteUser.getRemoteAVStreams();

        for (int i = 0; i < streams.size(); i++) {
            boolean isExitVideoStream = streams.get(i).getMediaType() == MediaType.VIDEO;
            if (isExitVideoStream) {
                state = "访客网络故障已挂断";
                onBack();
                break;
            }
        }
    }

    @Override
    public void onLeaveRoom() {
        if (isDestroyed()) {
            return;
        }
        // Leaving the room without a request from this screen is treated as a network drop.
        state = "网络断开";
        onBack();
    }

    @Override
    public void onVideoTrackAdd(String s, String s1) {

    }

    @Override
    public void onFirstFrameDraw(String s, String s1) {

    }

    @Override
    public void onReceiveMessage(Message message) {
        // Messages that arrive while the screen is finishing are dropped, so views are not updated
        // after the call has ended.
        if (isFinishing()) {
            return;
        }
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof CallDoorMessage) {//接收实时消息监听  开门消息
            CallDoorMessage callDoorMessage = (CallDoorMessage) messageContent;
            if (callDoorMessage.getState().equals("OPEN")) {
                String name = callDoorMessage.getName();
                mState.setText(name + "已授权开门");
            }
        } else if (messageContent instanceof PhoneDoorMessage) {//接收体温信息
            PhoneDoorMessage phoneDoorMessage = (PhoneDoorMessage) messageContent;
            if (phoneDoorMessage.getState().equals("HEAT")) {
                Log.d(TAG, "onReceiveMessage: 接收到体温信息");
                // Temperature content has the form value@status. For example, "36.5@正常" splits
                // into "36.5" and "正常", giving green "访客体温正常36.5℃"; any status without 正常 shows
                // red. Content with no "@" is ignored.
                String[] strings = phoneDoorMessage.getContent().split("@");
                if (strings.length > 1) {
                    if (strings[1].contains("正常")) {
                        mHeatTv.setText("访客体温正常" + strings[0] + "℃");
                        mHeatTv.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        mHeatTv.setText("访客体温异常" + strings[0] + "℃");
                        mHeatTv.setTextColor(getResources().getColor(R.color.red));
                    }
                }

            }
        }


    }

    //点击接听、拒绝、挂断
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_answer_call:
                // If the microphone is not granted, the tap only triggers the permission request,
                // and the user must tap answer again after granting.
                if (checkSelfPermission()) {
                    // ANSWER is sent before joining so the door side learns of the answer even if
                    // the join fails.
                    answer();
                    joinRoom();
                    stopRing();
                }
                break;
            case R.id.btn_refuse_call: onBack(); break;
            case R.id.btn_hangup_call:
                state = "挂断成功";
                onBack();
                break;
            case R.id.kaimen:
                // Opening the door needs a joined room, because the open command is sent through
                // that room's messaging.
                if (mRongRTCRoom!=null&&!TextUtils.isEmpty(mRoomId))
                    opendoor();// 开门
                break;
            case R.id.iv_handsfree:
                mOpenSpeaker = !mOpenSpeaker;
                setEnableSpeakerphone(mOpenSpeaker);
                // 扬声器打开后，切换
                if (mOpenSpeaker) {
                    mSpeaker.setImageResource(R.drawable.em_icon_speaker_on);
                } else {
                    mSpeaker.setImageResource(R.drawable.em_icon_speaker_normal);
                }
                break;
            case R.id.ll_mute:
                // 静音按钮
                mOpenMic = !mOpenMic;
                RongRTCCapture.getInstance().muteMicrophone(mOpenMic);
                if (!mOpenMic) {
                    mMic.setImageResource(R.drawable.em_icon_mute_normal);
                } else {
                    mMic.setImageResource(R.drawable.em_icon_mute_on);
                }
                break;
        }
    }

    private void opendoor() {
        // Builds an OPEN message carrying this user's nickname and sends it to the room. Send
        // results are ignored, so the screen changes only when an OPEN message arrives in
        // onReceiveMessage.
        CallDoorMessage callDoorMessage = CallDoorMessage.obtain("OPEN", SharedPreUtils.getString("nick_name",this), "OPEN");
        mRongRTCRoom.sendMessage(mRoomId, callDoorMessage, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onCanceled(Message message) {

            }
        });
    }

    private void reject() {
        // Tells the caller that the call was refused. The toast shows the current state text only
        // after the send succeeds.
        CallDoorUtils.callAnyOne("REJECT", "拒绝开门", mTargetId, SharedPreUtils.getString("nick_name", this), "", "", new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                Toast.makeText(DoorCallActivity.this, state, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onCanceled(Message message) {

            }
        });
    }

    private void answer() {
        CallDoorUtils.callAnyOne("ANSWER", "等待接听", mTargetId, SharedPreUtils.getString("nick_name", this), "", "", new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onCanceled(Message message) {

            }
        });
    }

    /**
     * The single exit path for the buttons and room events. If no room was joined the call is
     * refused with REJECT; otherwise the room is left. In both cases ringing stops and the screen
     * finishes.
     */
    public void onBack() {
        Log.d("hujiao", "onBack: 执行了" );
        if (mRongRTCRoom==null){
            reject();
        }else{
            quit();
        }
        stopRing();
        finish();
    }

    private void quit() {
        if (mRongRTCRoom != null) {
            // The room id is taken from the joined room rather than mRoomId. The toast shows state
            // whether leaving succeeds or fails.
            RongRTCEngine.getInstance().quitRoom(mRongRTCRoom.getRoomId(), new RongRTCResultUICallBack() {
                @Override
                public void onUiSuccess() {
                    Toast.makeText(DoorCallActivity.this, state, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onUiFailed(RTCErrorCode errorCode) {
                    Toast.makeText(DoorCallActivity.this, state, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The back key is swallowed, so the call screen only closes through the answer, refuse and
     * hang-up buttons or through call events.
     */
    @Override
    public void onBackPressed() {

    }

}
