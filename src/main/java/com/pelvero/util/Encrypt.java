/*
 * Builds the signed routing fields that requests to the backend carry, and requests a one-time
 * save token through Futil.
 */
package com.pelvero.util;

import android.os.Handler;

import com.pelvero.control.Futil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Encrypt {

    /** 接口路由参数 m、c、a，时间戳 time(秒) 和签名 sign = md5(m + c + a + time) */
    public static void setMap(Map<String, String> map, String m, String c, String a) {
        // Seconds, not milliseconds: 12345678 ms becomes "12345".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // setMap overwrites any m, c, a, time or sign already in the map, so call it after adding
        // the request's own fields.
        map.put("m", m);
        map.put("c", c);
        map.put("a", a);
        map.put("time", time);
        map.put("sign", md5(m + c + a + time));
    }

    public static String getSaveString() {
        // A random UUID without hyphens: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 获取一次性 save_token，结果以 what 发给 handler */
    public static void GetSaveToken(String saveString, Handler handler, int what) {
        HashMap<String, String> map = new HashMap<>();
        map.put("save_string", saveString);
        setMap(map, "ml_api", "sde", "get_save_token");
        Futil.xutils("https://api.service.example/", map, handler, what);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger with sign 1 reads the digest as positive, and %032x pads it to 32
            // lowercase hex digits, keeping leading zeros.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
