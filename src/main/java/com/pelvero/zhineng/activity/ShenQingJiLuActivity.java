/*
 * Lists the user's key applications. onCreate shows an empty list and sends a signed sdkey_list
 * request, and the handler appends one line per record from the reply's return_data array.
 */
package com.pelvero.zhineng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvero.control.Futil;
import com.pelvero.util.Encrypt;
import com.pelvero.util.SharedPreUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/** 申请记录，extra pos 同申请表单 */
public class ShenQingJiLuActivity extends Activity {
    private ArrayAdapter<String> mAdapter;

    /**
     * Created on the main thread, so replies from Futil arrive there and can touch the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject result = (JSONObject) msg.obj;
            JSONArray records = result.optJSONArray("return_data");
            // A missing return_data leaves the list empty. Each line joins room, door type, name
            // and key type, with missing fields as empty strings.
            for (int i = 0; records != null && i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                mAdapter.add(record.optString("room_add") + " " + record.optString("door_type") + " "
                        + record.optString("true_name") + " " + record.optString("key_type"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("申请记录");
        ListView listView = new ListView(this);
        // The adapter must exist before the request goes out, because the handler adds to it.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        setContentView(listView);

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", SharedPreUtils.getString("member_id", this));
        map.put("session_key", SharedPreUtils.getString("session_key", this));
        // Only pos "1" asks for SD keys; any other value, or a missing extra, asks for APP keys.
        map.put("subd[key_type]", "1".equals(getIntent().getStringExtra("pos")) ? "SD" : "APP");
        Encrypt.setMap(map, "ml_api", "sde", "sdkey_list");
        Futil.xutils("https://api.service.example/", map, handler, 0);
    }
}
