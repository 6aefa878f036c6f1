/*
 * Shows the rooms of the community named by the Village_id preference as a list of addresses. A
 * tap copies that room's address, building, unit and room ids into preferences and closes the
 * screen. mRooms and the shown list are filled together, so a list position indexes the matching
 * row.
 */
package com.pelvero.loginactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvero.bean.CommunitDao;
import com.pelvero.bean.bean.Community;
import com.pelvero.util.SharedPreUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** 选择房号：列出 Village_id 小区的房屋，点击的房屋存入偏好 */
public class BuildingNumberActivity extends Activity {
    private List<Community> mRooms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择房号");
        // The two-argument getString falls back to an empty string, so without Village_id only
        // rows whose community id is empty are listed.
        String villageId = SharedPreUtils.getString("Village_id", this);
        List<String> addresses = new ArrayList<>();
        try {
            for (Community community : new CommunitDao(this).getCalls()) {
                if (villageId.equals(community.getCommunity_id())) {
                    mRooms.add(community);
                    addresses.add(community.getRoom_address());
                }
            }
        } catch (SQLException e) {
            // A failed query leaves both lists empty, and the screen opens with no rows.
            e.printStackTrace();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, addresses));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Community room = mRooms.get(position);
                SharedPreUtils.putString("room_address", room.getRoom_address(), BuildingNumberActivity.this);
                SharedPreUtils.putString("building_id", room.getBuilding_id(), BuildingNumberActivity.this);
                SharedPreUtils.putString("unit_number", room.getUnit_number(), BuildingNumberActivity.this);
                SharedPreUtils.putString("room_id", room.getRoom_id(), BuildingNumberActivity.this);
                finish();
            }
        });
        setContentView(listView);
    }
}
