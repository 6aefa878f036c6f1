/*
 * Shows a short toast from code that has no Activity, using the global context that MyApplication
 * sets.
 */
package com.pelvero.util;

import android.widget.Toast;

import com.terence.net.download.DownFileDao;

public class ToastUtil {
    public static void show(String text) {
        Toast.makeText(DownFileDao.mContext, text, Toast.LENGTH_SHORT).show();
    }
}
