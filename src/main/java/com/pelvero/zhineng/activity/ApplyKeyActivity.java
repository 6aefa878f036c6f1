/*
 * Hosts ApplyKeyFragment as the whole screen, passing null and the pos extra, which is null when
 * the caller sets none.
 */
package com.pelvero.zhineng.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelvero.zhineng.fragment.ApplyKeyFragment;

/** 申请钥匙，extra pos："0" APP 钥匙，"1" SD 钥匙 */
public class ApplyKeyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ApplyKeyFragment.newInstance(null, getIntent().getStringExtra("pos")))
                .commit();
    }
}
