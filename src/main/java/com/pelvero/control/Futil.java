/*
 * Sends form POSTs through xUtils and hands each reply back to a caller's Handler as a parsed
 * JSONObject under the caller's what code. xutils and xutilsOneFile build the request, and post
 * adds the form fields and sends it. A reply that is not JSON, or a request error, only shows a
 * failure toast and sends no message. isNetworkConnected reads the global context that
 * MyApplication sets.
 */
package com.pelvero.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.pelvero.util.ToastUtil;
import com.terence.net.download.DownFileDao;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

public class Futil {

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) DownFileDao.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all, so the method returns false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** POST 表单，回复的 JSONObject 以 what 发给 handler */
    public static void xutils(String url, Map<String, String> map, Handler handler, int what) {
        post(new RequestParams(url), map, handler, what);
    }

    /** 带一个文件的 multipart POST */
    public static void xutilsOneFile(String url, String fileKey, File file, Map<String, String> map, Handler handler, int what) {
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        // The file part is added before the form fields that post appends.
        params.addBodyParameter(fileKey, file);
        post(params, map, handler, what);
    }

    private static void post(RequestParams params, Map<String, String> map, final Handler handler, final int what) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("Futil", "onSuccess: " + result);
                try {
                    // The message goes through the handler, so it is handled on that handler's
                    // thread; obj holds the parsed JSONObject.
                    handler.sendMessage(handler.obtainMessage(what, new JSONObject(result)));
                } catch (JSONException e) {
                    ToastUtil.show("请求失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("Futil", "onError: " + ex);
                ToastUtil.show("请求失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
