/*
 * Robolectric tests that drive ApplyKeyActivity's key-application form and check both the screen
 * and what ApiServer stored. Each test opens the form with a "pos" extra, taps views through the
 * small helpers, and builds any screen the form started from the intent it queued. Submitted
 * applications are found again in ApiServer's static list by the random true_name that setUp
 * writes for the test. The fields controller and activity are replaced on every open(), so the
 * helpers always act on the newest form.
 */
package com.pelvero.zhineng.fragment;

import static com.pelvero.StartApp.addHome;
import static com.pelvero.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import api.ApiServer;

import com.pelvero.StartApp;
import com.pelvero.bean.DatabaseHelper;
import com.pelvero.facelogin.FaceLivenessADActivity;
import com.pelvero.loginactivity.BuildingNumberActivity;
import com.pelvero.my.district.CellList;
import com.pelvero.shanxi.R;
import com.pelvero.util.SharedPreUtils;
import com.pelvero.zhineng.activity.ApplyKeyActivity;
import com.pelvero.zhineng.activity.ShenQingJiLuActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyKeyFragmentTest {
    private Context context;
    private ActivityController<ApplyKeyActivity> controller;
    private ApplyKeyActivity activity;
    /**
     * Random per test, and per round in the door-type test, so that stored() picks this test's
     * application out of ApiServer.applications, which these tests never clear.
     */
    private String name;

    @Before
    public void setUp() throws Exception {
        context = StartApp.signIn();
        name = UUID.randomUUID().toString();
        // The form prefills et_name from this preference, as the first test asserts.
        SharedPreUtils.putString("true_name", name, context);
    }

    private ApplyKeyActivity open(String pos) {
        // setup() takes the activity through create, start and resume. As the tests show, "0"
        // gives an APP key with the photo controls hidden, and "1" gives an SD key that needs a
        // face photo.
        controller = Robolectric.buildActivity(ApplyKeyActivity.class, new Intent().putExtra("pos", pos)).setup();
        return activity = controller.get();
    }

    private String text(int id) {
        // The cast also covers the EditText fields, since EditText extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** The screen the form started last, which must be of that type. */
    private Intent next(Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row see two
        // different starts. If nothing was started, it returns null and getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ListView list(Activity screen) {
        // This assumes the started screen's root view, the first child of the content frame, is
        // its ListView.
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void idle() {
        // This runs the tasks posted to the main looper, so the effects of a dialog click are in
        // place before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** The application the backend stand-in stored for this test's applicant, once it is there. */
    private Map<String, String> stored() throws Exception {
        // A one-element array lets the lambda write its result, because captured locals must be
        // effectively final.
        final Map<String, String>[] found = new Map[1];
        waitFor(() -> {
            // answer() is static synchronized and so holds this same class lock while it adds to
            // the list on the server's thread. Taking the lock here avoids iterating the list
            // while it changes.
            synchronized (ApiServer.class) {
                for (Map<String, String> application : ApiServer.applications) {
                    // No loop break: if more than one application has this name, the last one
                    // stored wins.
                    if (name.equals(application.get("true_name"))) {
                        found[0] = application;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void formOpensPrefilledAndShowsThePhotoOnlyForSdKeys() {
        open("0");
        assertEquals(name, text(R.id.et_name));
        assertEquals("13800138000", text(R.id.et_phone));
        assertEquals("阳光小区", text(R.id.tv_yinghangkanema));
        assertEquals("1栋101", text(R.id.xuanzefanghao));
        assertEquals(View.GONE, activity.findViewById(R.id.chage_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.chage_tv).getVisibility());
        // Reopening replaces activity, so the next assertions read the SD form.
        open("1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chage_img).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chage_tv).getVisibility());
    }

    @Test
    public void returningKeepsTheRoomAndAnotherCommunityAsksForItsRoom() {
        addHome("c2", "明月小区", "2栋202");
        open("0");
        // Pausing and resuming makes the form reload its choices, and the picked room must survive
        // that.
        controller.pause().resume();
        assertEquals("1栋101", text(R.id.xuanzefanghao));
        // A door type is chosen first so that the later submit gets past the door-type check and
        // stops at the missing room.
        click(R.id.tv_danyuanmen);
        click(R.id.rl_xuanzexiaoqu);
        // Robolectric records started activities without launching them, so CellList is built from
        // the queued intent.
        CellList cells = Robolectric.buildActivity(CellList.class, next(CellList.class)).setup().get();
        assertEquals(2, list(cells).getCount());
        assertEquals("明月小区", list(cells).getItemAtPosition(1));
        // Row 1 is the second community added above; picking it finishes the list screen.
        shadowOf(list(cells)).performItemClick(1);
        assertTrue(cells.isFinishing());
        controller.pause().resume();
        assertEquals("明月小区", text(R.id.tv_yinghangkanema));
        // The room text goes back to its prompt because no room has been picked in the new
        // community.
        assertEquals("请选择房号", text(R.id.xuanzefanghao));
        click(R.id.shenqingtixian);
        assertEquals("请选择房号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedRoomIsSubmittedAndTheRecordsOpen() throws Exception {
        addHome("c1", "阳光小区", "1栋102");
        addHome("c2", "明月小区", "2栋202");
        open("0");
        click(R.id.rl_fangjian);
        // Opening the room list first saves the current community id, which BuildingNumberActivity
        // then reads.
        assertEquals("c1", SharedPreUtils.getString("Village_id", context));
        BuildingNumberActivity rooms = Robolectric.buildActivity(BuildingNumberActivity.class, next(BuildingNumberActivity.class)).setup().get();
        assertEquals(2, list(rooms).getCount());
        shadowOf(list(rooms)).performItemClick(1);
        // Row 1 is the extra room 1栋102 added above, and its id is saved as room_id.
        assertEquals("r-1栋102", SharedPreUtils.getString("room_id", context));
        controller.pause().resume();
        assertEquals("1栋102", text(R.id.xuanzefanghao));
        click(R.id.tv_gonggongmen);
        click(R.id.shenqingtixian);
        // A dialog shows while the request is in flight.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> application = stored();
        // All eight stored fields are checked in one string. APP follows from pos "0" and 公共门 from
        // tapping only the public door.
        assertEquals("c1 b-1栋102 u-1栋102 1栋102 r-1栋102 13800138000 APP 公共门", String.join(" ", application.get("community_id"),
                application.get("building_id"), application.get("unit_number"), application.get("room_add"), application.get("room_id"),
                application.get("phone"), application.get("key_type"), application.get("door_type")));
        assertTrue(waitFor(() -> activity.isFinishing()));
        // This is the return_data of ApiServer's success reply, shown as a toast once the form
        // finishes.
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        Intent intent = next(ShenQingJiLuActivity.class);
        assertEquals("0", intent.getStringExtra("pos"));
        final ListView records = list(Robolectric.buildActivity(ShenQingJiLuActivity.class, intent).setup().get());
        // The records screen loads its rows asynchronously, so the test waits until some row
        // mentions this applicant.
        assertTrue(waitFor(() -> {
            for (int i = 0; i < records.getCount(); i++) {
                if (((String) records.getItemAtPosition(i)).contains(name)) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void doorTypesToggleAndAreSentAsPublicUnitOrBoth() throws Exception {
        open("0");
        TextView unit = activity.findViewById(R.id.tv_danyuanmen);
        click(R.id.tv_danyuanmen);
        // A second tap restores the drawable, so each door button toggles.
        assertEquals(R.drawable.icon_2x37, shadowOf(unit.getBackground()).getCreatedFromResId());
        click(R.id.tv_danyuanmen);
        assertEquals(R.drawable.icon_2x37press, shadowOf(unit.getBackground()).getCreatedFromResId());
        // Round i taps the doors in taps[i] and expects doorTypes[i]. Public alone gives 公共门, unit
        // alone gives 单元门, and both give 全部.
        int[][] taps = {{R.id.tv_gonggongmen}, {R.id.tv_danyuanmen}, {R.id.tv_gonggongmen, R.id.tv_danyuanmen}};
        String[] doorTypes = {"公共门", "单元门", "全部"};
        for (int i = 0; i < taps.length; i++) {
            // Each round needs a fresh name and a fresh form, so that stored() finds that round's
            // application and no door stays selected from the round before.
            name = UUID.randomUUID().toString();
            SharedPreUtils.putString("true_name", name, context);
            open("0");
            for (int id : taps[i]) {
                click(id);
            }
            click(R.id.shenqingtixian);
            assertEquals(doorTypes[i], stored().get("door_type"));
        }
    }

    @Test
    public void grantedCameraTakesTheFacePhotoThatIsUploaded() throws Exception {
        open("1");
        click(R.id.chage_img);
        assertEquals("请授予相机权限,相机用于打开摄像头识别人脸", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The negative button of this explanation dialog is what leads to the CAMERA permission
        // request.
        press(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric shows no system permission dialog, so the grant is delivered to the activity
        // by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent faceIntent = next(FaceLivenessADActivity.class);
        FaceLivenessADActivity face = Robolectric.buildActivity(FaceLivenessADActivity.class, faceIntent).setup().get();
        Intent camera = shadowOf(face).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 8x8 bitmap in "data" plays the captured picture. The face screen writes it to a file
        // and returns that file's path as file_path.
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(face.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        Intent photo = shadowOf(face).getResultIntent();
        assertTrue(new File(photo.getStringExtra("file_path")).length() > 0);
        // The photo result is handed back to the form as the answer to the face-screen intent it
        // started.
        shadowOf(activity).receiveResult(faceIntent, Activity.RESULT_OK, photo);
        click(R.id.tv_danyuanmen);
        click(R.id.shenqingtixian);
        Map<String, String> application = stored();
        assertEquals("SD", application.get("key_type"));
        // ApiServer records face_img as the uploaded byte count, so equal numbers show the whole
        // file arrived.
        assertEquals(String.valueOf(new File(photo.getStringExtra("file_path")).length()), application.get("face_img"));
    }

    @Test
    public void deniedCameraLeadsToSettingsAndACancelledCaptureGivesNoPhoto() {
        open("1");
        click(R.id.chage_img);
        press(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, the positive button of the current dialog brings up the dialog that
        // offers to open the settings.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("相机权限被禁止！是否去开启", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent targets this app's package details page.
        assertEquals("package:com.pelvero.shanxi", settings.getDataString());

        // Built without extras, the face screen starts the capture on creation; a cancelled
        // capture finishes it with RESULT_CANCELED and no photo.
        FaceLivenessADActivity face = Robolectric.buildActivity(FaceLivenessADActivity.class).setup().get();
        shadowOf(face).receiveResult(shadowOf(face).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(face.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(face).getResultCode());
    }

    @Test
    public void submitChecksInTheCodesOrder() {
        open("1");
        ((EditText) activity.findViewById(R.id.et_name)).setText("");
        click(R.id.shenqingtixian);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        // A 10-digit number and an 11-digit number starting with 12 are both rejected. The valid
        // number moves the check on to the door type.
        String[][] phones = {{"", "请输入手机号"}, {"1380013800", "请输入正确手机号"}, {"12800138000", "请输入正确手机号"},
                {"13800138000", "请选择开门类型"}};
        for (String[] phone : phones) {
            ((EditText) activity.findViewById(R.id.et_phone)).setText(phone[0]);
            click(R.id.shenqingtixian);
            assertEquals(phone[1], ShadowToast.getTextOfLatestToast());
        }
        click(R.id.tv_gonggongmen);
        click(R.id.shenqingtixian);
        // pos "1" needs a face photo, and none was added.
        assertEquals("请添加人脸照片", ShadowToast.getTextOfLatestToast());
        // Blanking every community name and resuming makes the form load an empty community. The
        // community check must come before the photo check, because the photo is still missing
        // here.
        new DatabaseHelper(context).getWritableDatabase().execSQL("UPDATE community SET community_name = ?", new Object[]{""});
        controller.pause().resume();
        click(R.id.shenqingtixian);
        assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalOrNoNetworkKeepsTheForm() throws Exception {
        // With an empty session_key, ApiServer answers sdkey_submit with 请先登录.
        SharedPreUtils.putString("session_key", "", context);
        open("0");
        click(R.id.tv_danyuanmen);
        click(R.id.shenqingtixian);
        // The fragment's private handler is reached by reflection, so that a refusal reply can be
        // fed to it directly.
        Field handler = ApplyKeyFragment.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(activity.getSupportFragmentManager().getFragments().get(0))).handleMessage(
                Message.obtain(null, -10000, new JSONObject("{\"state\":\"0\",\"return_data\":\"请稍后\"}")));
        assertEquals("请稍后", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The real server reply still arrives later, and the form stays open after it.
        assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
        // With no active network, submit only toasts and opens no dialog, so the network check
        // runs before any request is sent.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.shenqingtixian);
        assertEquals("没有网络链接", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
