/* Stand-in for the residents' backend API (http://api.service.example/ and https://api.service.example/),
 * which can't be had here. A small working server in memory: POST /, form or multipart fields,
 * dispatched on "a" after checking "sign", JSON replies {"state":"1"|"0","return_data":...}.
 * It binds 127.0.0.1:80 and :443 (key stubs/api.p12); the client reaches it through the hosts file
 * stubs/hosts. Run alone: see README. */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer implements HttpHandler {
    private static final String[] SUBD = {"save_token", "door_type", "key_type", "community_id", "building_id",
            "unit_number", "room_add", "true_name", "phone", "room_id"};
    /** Stored key applications: the subd fields without "subd[]", user_id, and face_img's size. */
    public static final List<Map<String, String>> applications = new ArrayList<>();
    /** Recorded net_open_door requests: their form fields. */
    public static final List<Map<String, String>> doorOpenings = new ArrayList<>();
    private static final Set<String> tokens = new HashSet<>();
    private static boolean started;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on 127.0.0.1:80 and :443");
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/api.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
            server.createContext("/", new ApiServer());
            server.start();
        }
        started = true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            for (String part : new String(body.toByteArray(), StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    files.put(name, value);
                } else {
                    form.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : body.toString("UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        byte[] reply;
        try {
            reply = answer(form, files).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    static synchronized String answer(Map<String, String> form, Map<String, byte[]> files) throws JSONException {
        String a = String.valueOf(form.get("a"));
        if (!md5(form.get("m") + form.get("c") + a + form.get("time")).equals(form.get("sign"))) {
            return reply("0", "签名错误");
        }
        switch (a) {
            case "get_save_token":
                if (isEmpty(form.get("save_string"))) {
                    return reply("0", "缺少save_string");
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return reply("1", new JSONObject().put("save_token", token));
            case "sdkey_submit":
                if (isEmpty(form.get("user_id")) || isEmpty(form.get("session_key"))) {
                    return reply("0", "请先登录");
                }
                Map<String, String> application = new HashMap<>();
                for (String field : SUBD) {
                    application.put(field, form.get("subd[" + field + "]"));
                    if (isEmpty(application.get(field))) {
                        return reply("0", "缺少" + field);
                    }
                }
                boolean sd = "SD".equals(application.get("key_type"));
                if (sd && !files.containsKey("face_img")) {
                    return reply("0", "请上传人脸照片");
                }
                if (!tokens.remove(application.remove("save_token"))) {
                    return reply("0", "请勿重复提交");
                }
                application.put("user_id", form.get("user_id"));
                if (sd) {
                    application.put("face_img", String.valueOf(files.get("face_img").length));
                }
                applications.add(application);
                return reply("1", "申请已提交，请等待审核");
            case "sdkey_list":
                JSONArray list = new JSONArray();
                for (Map<String, String> stored : applications) {
                    if (stored.get("user_id").equals(form.get("user_id")) && stored.get("key_type").equals(form.get("subd[key_type]"))) {
                        list.put(new JSONObject(stored));
                    }
                }
                return reply("1", list);
            case "net_open_door":
                for (String field : new String[]{"user_id", "session_key", "device_sncode", "smd_opwd"}) {
                    if (isEmpty(form.get(field))) {
                        return reply("0", "缺少" + field);
                    }
                }
                doorOpenings.add(form);
                return reply("1", "开门成功");
            default:
                return reply("0", "未知接口");
        }
    }

    private static String reply(String state, Object data) throws JSONException {
        return new JSONObject().put("state", state).put("return_data", data).toString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
