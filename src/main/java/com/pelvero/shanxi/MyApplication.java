/*
 * Sets up process-wide state at start: the global context that Futil, ToastUtil and CallDoorUtils
 * read, xUtils for HTTP, and the listener for incoming IM messages.
 */
package com.pelvero.shanxi;

import android.app.Application;

import com.pelvero.yunchart.utils.CallDoorUtils;
import com.terence.net.download.DownFileDao;

import io.rong.imlib.RongIMClient;

import org.xutils.x;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DownFileDao.mContext = this;
        x.Ext.init(this);
        // 门禁呼叫消息监听
        RongIMClient.setOnReceiveMessageListener(CallDoorUtils.getInstance());
    }
}
