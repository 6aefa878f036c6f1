package com.pelvero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.ApiServer;

import com.pelvero.bean.DatabaseHelper;
import com.pelvero.util.SharedPreUtils;
import com.pelvero.yunchart.message.CallDoorMessage;
import com.pelvero.yunchart.ui.DoorCallActivity;
import com.pelvero.zhineng.activity.ApplyKeyActivity;

import io.rong.imlib.RongIMClient;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: Android's part only. With the backend stand-in up and what the app's sign-in leaves
 * (preferences and one home row), the door device calls through the IM stand-in, and the key
 * application form opens in SD mode; each screen's texts and controls are printed.
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** What sign-in leaves behind, the backend stand-in, and the phone's ringtone. */
    public static Context signIn() throws Exception {
        ApiServer.start();
        Context context = RuntimeEnvironment.getApplication();
        String[][] preferences = {{"member_id", "m1"}, {"session_key", "s1"}, {"nick_name", "小王"},
                {"chat_account", "resident1"}, {"true_name", "王明"}, {"mobile_phone", "13800138000"}};
        for (String[] preference : preferences) {
            SharedPreUtils.putString(preference[0], preference[1], context);
        }
        addHome("c1", "阳光小区", "1栋101");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return context;
    }

    public static void addHome(String communityId, String communityName, String room) {
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO community (community_id, community_name, room_address, building_id, unit_number, room_id)"
                        + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{communityId, communityName, room, "b-" + room, "u-" + room, "r-" + room});
    }

    /** The door device calls; returns the screen the app opens for it. */
    public static ActivityController<DoorCallActivity> doorCalls(String roomId, String doorName, String doorId) {
        RongIMClient.getInstance().deliver(doorId, CallDoorMessage.obtain("CALL", doorName, roomId));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DoorCallActivity.class, started).setup();
    }

    /** Runs the main looper until done (a network reply), at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.call();
    }

    @Test
    public void start() throws Exception {
        signIn();
        show(doorCalls("room1", "1号楼单元门", "door1").get());
        show(Robolectric.buildActivity(ApplyKeyActivity.class, new Intent().putExtra("pos", "1")).setup().get());
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        show(activity.getWindow().getDecorView(), "");
    }

    private static void show(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() > 0 && view.getId() >> 24 == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + text);
        } else if (view instanceof TextView) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
