/*
 * Lists every stored community by name. A tap makes that community current by moving it to the
 * front of the table through CommunitDao.setFirst, then closes the screen. mCommunities and names
 * share one order, so a position picks the right row.
 */
package com.pelvero.my.district;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvero.bean.CommunitDao;
import com.pelvero.bean.bean.Community;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** 选择小区：点击的小区成为当前小区 */
public class CellList extends Activity {
    private CommunitDao mDao;
    private List<Community> mCommunities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择小区");
        mDao = new CommunitDao(this);
        List<String> names = new ArrayList<>();
        try {
            // If the query throws, mCommunities keeps its empty initial list and no names are
            // shown.
            mCommunities = mDao.getCalls();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (Community community : mCommunities) {
            names.add(community.getCommunity_name());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    mDao.setFirst(mCommunities.get(position));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The screen closes even when reordering fails; the error is only printed.
                finish();
            }
        });
        setContentView(listView);
    }
}
