/*
 * Collects a key application (community, room, door types, applicant name and phone, and in some
 * modes a face photo) and sends it to the server in two requests. The room fields load from the
 * first stored community row and are then kept in step with shared preferences on every resume.
 * The submit button checks the inputs and then xUtils asks for a save token. The shared handler
 * gets that token under what -10000 and passes it to xUtils1, whose upload answers under what
 * -166. The loading dialog stays up from submit until one of those steps ends with a failure or
 * with the final result.
 */
package com.pelvero.zhineng.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvero.bean.CommunitDao;
import com.pelvero.bean.bean.Community;
import com.pelvero.control.Futil;
import com.pelvero.facelogin.FaceLivenessADActivity;
import com.pelvero.loginactivity.BuildingNumberActivity;
import com.pelvero.my.district.CellList;
import com.pelvero.shanxi.R;
import com.pelvero.util.DialogPermission;
import com.pelvero.util.Encrypt;
import com.pelvero.util.SharedPreUtils;
import com.pelvero.util.StringUtil;
import com.pelvero.util.ToastUtil;
import com.pelvero.view.DialogUtils;
import com.pelvero.view.LoadPicture;
import com.pelvero.view.MyDialog;
import com.pelvero.zhineng.activity.ShenQingJiLuActivity;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyKeyFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    /**
     * Mode from newInstance: "0" hides the photo controls, skips the photo check and posts without
     * a file; "1" sends key_type SD and uploads face_img; any other value needs a photo and
     * uploads it but sends key_type APP.
     */
    private String mParam2;
    private View mView;
    private TextView mDanYuan;//单元门
    private TextView mGongGongMen;//公共门
    private RelativeLayout mXiaoQu;//选择小区
    private TextView mXiaoQuName;//小区名称
    private TextView mNext;//提交
    private TextView mFangHao;//选择房号
    private CommunitDao Cdao;
    private String mCommunity_name;
    private String mCommunity_id;
    private RelativeLayout mFangJian;
    /**
     * Seeded from the community row in onCreateView and then read back from shared preferences in
     * onResume, so the stored values win after the first resume.
     */
    private String mRoom_address;
    private String mBuilding_id;
    private String mUnit_number;
    private String mRoom_id;
    private TextView mTvfangName;
    private EditText mEtPhone;//申请人电话
    private EditText mEtName;//申请人姓名
    private String mTrue_name;
    private String mMobile_phone;
    private MyDialog mMyDialog;
    /**
     * Door-type toggles flipped by the two door buttons; submit needs at least one of them set.
     */
    private boolean gonggong;
    private boolean danyuan;
    /**
     * Weights set at submit time (public door 1, unit door 2) so their sum in xUtils1 names the
     * chosen combination.
     */
    private int shugonggong = 0;
    private int shudanyuan = 0;
    private TextView mChage_tv;//添加
    private ImageView mPhoneImage;//添加相机
    private DialogPermission dialogPermission;
    private AlertDialog mAlertDialog;


    /**
     * Gets both network replies on the thread that built the fragment; msg.obj is read as the
     * server's JSON object and msg.what tells which request answered.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject strResult = (JSONObject) msg.obj;
            switch (msg.what) {
                case -10000://获取 save_token 后提交申请
                    String state = null;
                    try {
                        state = strResult.getString("state");
                        // On success the dialog stays open, because the upload in xUtils1 still
                        // has to run; every other branch here closes it.
                        if (state.equals("1")) {
                            String save_token = strResult.getJSONObject("return_data").getString("save_token");
                            xUtils1(save_token);
                        } else if (state.equals("0")) {
                            mMyDialog.dismiss();
                            ToastUtil.show(strResult.optString("return_data"));
                        } else {
                            mMyDialog.dismiss();
                            ToastUtil.show("请稍后再试");
                        }

                    } catch (JSONException e) {
                        mMyDialog.dismiss();
                        e.printStackTrace();
                    }
                    break;

                // The dialog is closed first, so it goes away whatever state or parse error
                // follows.
                case -166://提交申请结果
                    mMyDialog.dismiss();
                    try {

                        String state1 = strResult.getString("state");
                        if (state1.equals("1")) {
                            ToastUtil.show(strResult.getString("return_data"));
                            // The record screen gets the same mode string as "pos", and the host
                            // activity is finished so the form can't be sent again.
                            Intent intent = new Intent(getContext(), ShenQingJiLuActivity.class);
                            intent.putExtra("pos", mParam2);
                            startActivity(intent);
                            getActivity().finish();
                        } else if (state1.equals("0")) {
                            ToastUtil.show(strResult.getString("return_data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    private int REQUEST_PERMISSION_CAMERA_CODE = 101;
    private String phonePath;

    /**
     * Second step of submit: builds the form map with the token just received, the saved member_id
     * and session_key, and the fields checked in onClick, then posts it with reply code -166.
     */
    private void xUtils1(String save_token) {
        if (Futil.isNetworkConnected()) {

            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "ml_api", "sde", "sdkey_submit");


            map.put("subd[save_token]", save_token);

            map.put("user_id", SharedPreUtils.getString("member_id", getContext()));
            map.put("session_key", SharedPreUtils.getString("session_key", getContext()));
            // Example: both doors picked gives 1 + 2 = 3 ("全部"); only the unit door gives 0 + 2 =
            // 2. Submit checking leaves 1 to 3 as the only possible sums.
            int k = shudanyuan + shugonggong;

            switch (k) {
                case 1:
                    map.put("subd[door_type]", "公共门");

                    break;
                case 2:
                    map.put("subd[door_type]", "单元门");


                    break;
                case 3:
                    map.put("subd[door_type]", "全部");

                    break;
            }


            // Only "1" maps to SD; every other mode, "0" included, is sent as APP.
            if (mParam2.equals("1")) {
                map.put("subd[key_type]", "SD");
            } else {
                map.put("subd[key_type]", "APP");
            }

            map.put("subd[community_id]", mCommunity_id);
            map.put("subd[building_id]", mBuilding_id);
            map.put("subd[unit_number]", mUnit_number);
            map.put("subd[room_add]", mRoom_address);

            map.put("subd[true_name]", mTrue_name);


            map.put("subd[phone]", mMobile_phone);


            map.put("subd[room_id]", mRoom_id);


            // Mode "0" posts the fields alone; any other mode attaches the face photo file chosen
            // in onActivityResult, which onClick made sure is set.
            if (mParam2.equals("0")) {//只有app申请
                Futil.xutils("https://api.service.example/", map, handler, -166);
            }else {
                Futil.xutilsOneFile("https://api.service.example/", "face_img", new File(phonePath), map, handler, -166);
            }

        } else {
            ToastUtil.show("请检查网络连接");
            mMyDialog.dismiss();
        }
    }

    /**
     * The photo image gets its listener in initView instead, because it exists only for some
     * modes.
     */
    private void setOnClick() {
        mDanYuan.setOnClickListener(this);
        mGongGongMen.setOnClickListener(this);
        mXiaoQu.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mFangJian.setOnClickListener(this);
    }

    /**
     * 相机权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled. Just the first result is checked, since one
        // permission is requested; an interrupted request comes back empty and is ignored.
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE && grantResults.length > 0) {
            boolean permission_grant = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!permission_grant) {
                // Denied: a dialog that can't be cancelled offers to open the app's permission
                // settings through DialogPermission.
                AlertDialog builder = new AlertDialog.Builder(getContext())
                        .setTitle("没有相机权限,去手动打开定位权限")
                        .setCancelable(false)
                        .setPositiveButton("去打开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // One DialogPermission is built on first use and reused on later
                                // presses; both branches set the same title before showing it.
                                if (dialogPermission == null) {
                                    dialogPermission = new DialogPermission(getContext());
                                    //封装权限
                                    dialogPermission.setTitle("相机权限被禁止！是否去开启");
                                    dialogPermission.showDialog2();
                                } else {
                                    dialogPermission.setTitle("相机权限被禁止！是否去开启");
                                    dialogPermission.showDialog2();
                                }
                            }
                        })
                        .create();
                builder.show();
            } else {
                FaceNext();
            }

        }
    }

    /**
     * Request code 100 is the one onActivityResult checks for the captured face image.
     */
    private void FaceNext() {
        FaceLivenessADActivity.toFaceLogin(this, 100);
    }

    /**
     * Must run after mView is inflated and after onCreate has read mParam2, because both are used
     * here.
     */
    private void initView() {
        Cdao = new CommunitDao(getContext());
        mMyDialog = DialogUtils.GetDialog(getContext());
        mDanYuan = mView.findViewById(R.id.tv_danyuanmen);
        mPhoneImage = mView.findViewById(R.id.chage_img);
        mPhoneImage.setOnClickListener(this);
        mChage_tv = mView.findViewById(R.id.chage_tv);
        // The photo controls are shown only when the mode needs a face photo.
        if (mParam2.equals("0")) {
            mPhoneImage.setVisibility(View.GONE);
            mChage_tv.setVisibility(View.GONE);
        } else {
            mPhoneImage.setVisibility(View.VISIBLE);
            mChage_tv.setVisibility(View.VISIBLE);
        }
        mGongGongMen = mView.findViewById(R.id.tv_gonggongmen);
        mXiaoQu = mView.findViewById(R.id.rl_xuanzexiaoqu);
        mXiaoQuName = mView.findViewById(R.id.tv_yinghangkanema);
        mNext = mView.findViewById(R.id.shenqingtixian);
        mFangHao = mView.findViewById(R.id.xuanzefanghao);
        mFangJian = mView.findViewById(R.id.rl_fangjian);
        // Bound to the same view id as mFangHao, so the room label has two references.
        mTvfangName = mView.findViewById(R.id.xuanzefanghao);

        mEtPhone = mView.findViewById(R.id.et_phone);
        mEtName = mView.findViewById(R.id.et_name);
        // The applicant fields are pre-filled from saved profile values only when those are not
        // empty, so the layout's own text is kept otherwise.
        String phone = SharedPreUtils.getString("mobile_phone", getContext());
        String true_name = SharedPreUtils.getString("true_name", getContext());
        if (!TextUtils.isEmpty(phone)) {
            mEtPhone.setText(phone);
        }
        if (!TextUtils.isEmpty(true_name)) {
            mEtName.setText(true_name);
        }

    }

    /**
     * Stores both strings as arguments so they survive a recreated fragment; onCreate copies them
     * into mParam1 and mParam2.
     */
    public static ApplyKeyFragment newInstance(String param1, String param2) {
        ApplyKeyFragment fragment = new ApplyKeyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_apply_key, container, false);
        // Clearing the room fields and last_city here means the first onResume finds last_city
        // empty. It then records the current community id and stores the room values loaded
        // below from the database, so later resumes keep them until another room is picked.
        SharedPreUtils.putString("room_address", "", getContext());
        SharedPreUtils.putString("building_id", "", getContext());
        SharedPreUtils.putString("unit_number", "", getContext());
        SharedPreUtils.putString("last_city", "", getContext());
        initView();
        setOnClick();

        try {
            // Only the first stored community row is used, here and in every other lookup of this
            // fragment.
            Community community = Cdao.getCalls().get(0);
            if (community != null) {
                mCommunity_name = community.getCommunity_name();
                mCommunity_id = community.getCommunity_id();
                mXiaoQuName.setText(mCommunity_name);
                mRoom_address = community.getRoom_address();//房号
                mBuilding_id = community.getBuilding_id();
                mUnit_number = community.getUnit_number();
                mRoom_id = community.getRoom_id();

                mTvfangName.setText(mRoom_address);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs each time the screen comes back, e.g. after the room or community pickers
            // close, so it re-reads the community and picks its room fields again.
            Community community = Cdao.getCalls().get(0);

            mCommunity_name = community.getCommunity_name();//小区名字
            mXiaoQuName.setText(mCommunity_name);

            mCommunity_id = community.getCommunity_id();//小区ID
            String last_city = SharedPreUtils.getString("last_city", getContext());
            // Empty only on the first resume after onCreateView cleared it; the values loaded from
            // the database are saved to preferences as the baseline.
            if (TextUtils.isEmpty(last_city)) {
                SharedPreUtils.putString("last_city", mCommunity_id, getContext());
                SharedPreUtils.putString("room_address", mRoom_address, getContext());
                SharedPreUtils.putString("building_id", mBuilding_id, getContext());
                SharedPreUtils.putString("unit_number", mUnit_number, getContext());
                SharedPreUtils.putString("room_id", mRoom_id, getContext());
            } else {
                // The community changed since the last resume, so the stored building, unit and
                // address are cleared and read back as empty, making the user pick a room again.
                if (!last_city.equals(mCommunity_id)) {
                    SharedPreUtils.putString("last_city", mCommunity_id, getContext());
                    SharedPreUtils.putString("room_address", "", getContext());
                    SharedPreUtils.putString("building_id", "", getContext());
                    SharedPreUtils.putString("unit_number", "", getContext());
                    mRoom_address = SharedPreUtils.getString("room_address", getContext());//房号名称
                    mBuilding_id = SharedPreUtils.getString("building_id", getContext());
                    mUnit_number = SharedPreUtils.getString("unit_number", getContext());
                    mRoom_id = SharedPreUtils.getString("room_id", getContext());
                } else {
                    // Same community: whatever room values are stored in preferences now are taken
                    // as the current selection.
                    mRoom_address = SharedPreUtils.getString("room_address", getContext());//房号名称
                    mBuilding_id = SharedPreUtils.getString("building_id", getContext());
                    mUnit_number = SharedPreUtils.getString("unit_number", getContext());
                    mRoom_id = SharedPreUtils.getString("room_id", getContext());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // An empty address shows the pick-a-room prompt, which also matches the empty-room check
        // on submit.
        if (!TextUtils.isEmpty(mRoom_address)) {
            mTvfangName.setText(mRoom_address);
        } else {
            mTvfangName.setText("请选择房号");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

//            拍照
            case R.id.chage_img:
                // The explanation dialog is built once; its button is the only place that asks for
                // the camera permission here.
                if (mAlertDialog == null && getContext() != null) {
                    mAlertDialog = new AlertDialog.Builder(getContext())
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.CAMERA},
                                            REQUEST_PERMISSION_CAMERA_CODE);
                                }
                            })
                            .setTitle("温馨提示")
                            .setMessage("请授予相机权限,相机用于打开摄像头识别人脸")
                            .create();
                }
                // Without the permission the explanation dialog is shown and the request starts
                // from its button; with it, face capture starts at once.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {//没有授权
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            //解释为什么需要这个权限
                            mAlertDialog.show();
                        }
                    }
                    mAlertDialog.show();
                } else {
                    FaceNext();
                }

                break;



            //            选择房号
            case R.id.rl_fangjian:
                // Saves the community id under "Village_id" before opening the room picker; a
                // database error only skips that write.
                try {
                    Community community = Cdao.getCalls().get(0);
                    String community_id = community.getCommunity_id();
                    SharedPreUtils.putString("Village_id", community_id, getContext());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Started without asking for a result; the picked room is read back from
                // preferences in onResume.
                startActivity(new Intent(getContext(), BuildingNumberActivity.class));

                break;
//            选择小区
            case R.id.rl_xuanzexiaoqu:
                // onActivityResult doesn't handle code 102; the new community is read from the
                // database in onResume.
                startActivityForResult(new Intent(getContext(), CellList.class).putExtra("flag", "1")
                        .putExtra("tag", 519), 102);

                break;

            case R.id.shenqingtixian:
                // Checks stop at the first failure, each with its own toast: name, phone present,
                // phone format, community, room, door type, then the photo for modes other than
                // "0".
                mTrue_name = mEtName.getText().toString();
                mMobile_phone = mEtPhone.getText().toString();
                if (TextUtils.isEmpty(mTrue_name)) {
                    ToastUtil.show("请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(mMobile_phone)) {
                    ToastUtil.show("请输入手机号");
                    return;
                }
                if (!StringUtil.checkPhoneNum(mMobile_phone)) {
                    ToastUtil.show("请输入正确手机号");
                    return;
                }
                if (TextUtils.isEmpty(mCommunity_name) || TextUtils.isEmpty(mCommunity_id)) {
                    ToastUtil.show("请选择小区");
                    return;
                }
                if (TextUtils.isEmpty(mRoom_address)) {
                    ToastUtil.show("请选择房号");
                    return;
                }
                if (gonggong || danyuan) {
                } else {
                    ToastUtil.show("请选择开门类型");
                    return;
                }


                // Example: only the public door picked gives shugonggong 1 and shudanyuan 0, which
                // xUtils1 sends as "公共门".
                shugonggong = gonggong ? 1 : 0;
                shudanyuan = danyuan ? 2 : 0;


                if (mParam2.equals("0")) {
                } else {
                    if (TextUtils.isEmpty(phonePath)) {
                        ToastUtil.show("请添加人脸照片");
                        return;
                    }
                }

                // Shown before the token request; the handler or a missing network closes it.
                mMyDialog.show();
                xUtils();

                break;
            case R.id.tv_danyuanmen:
                if (danyuan) {
                    mDanYuan.setBackgroundResource(R.drawable.icon_2x37press);
                    danyuan = false;
                } else {
                    mDanYuan.setBackgroundResource(R.drawable.icon_2x37);
                    danyuan = true;
                }
                break;

            case R.id.tv_gonggongmen:
                if (gonggong) {
                    mGongGongMen.setBackgroundResource(R.drawable.icon_2x37press);
                    gonggong = false;
                } else {
                    mGongGongMen.setBackgroundResource(R.drawable.icon_2x37);
                    gonggong = true;
                }
                break;
        }
    }

    /**
     * First step of submit: asks for a save token, which the handler gets under -10000 and then
     * passes to xUtils1.
     */
    private void xUtils() {
        if (Futil.isNetworkConnected()) {
            String saveString = Encrypt.getSaveString();

            Encrypt.GetSaveToken(saveString, handler, -10000);
        } else {
            ToastUtil.show("没有网络链接");
            mMyDialog.dismiss();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful face capture with data sets phonePath and shows its preview; a
        // cancelled capture leaves the old path as it was.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
               phonePath = data.getStringExtra("file_path");
               LoadPicture.GlideCache(getContext(),phonePath,mPhoneImage);
            }
        }

    }

}
