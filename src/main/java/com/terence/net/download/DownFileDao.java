package com.terence.net.download;

import android.content.Context;

public class DownFileDao {
    /** 全局 Context，由 MyApplication 设置 */
    public static Context mContext;
}
