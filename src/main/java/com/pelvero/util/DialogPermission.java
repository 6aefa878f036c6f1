/*
 * Shows a dialog whose positive button opens this app's system details page, where a denied
 * permission can be turned on by hand. setTitle must be called before showDialog2 for the dialog
 * to have a title.
 */
package com.pelvero.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** 权限被禁止时，引导去应用详情页手动开启 */
public class DialogPermission {
    private Context mContext;
    private String mTitle;

    public DialogPermission(Context context) {
        mContext = context;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void showDialog2() {
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // The data URI is package: followed by this app's package name, for
                        // example package:com.pelvero.shanxi, which selects the page for this app.
                        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
