package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the SDK's own back end (the game's server), for the start and the tests: answers
 * the routes the SDK calls on a loopback MockWebServer and prints every request it answers.
 * requests() holds "METHOD /path?query" of every request answered, bodies() the body of every POST
 * and wsMessages() the WebSocket text messages, each in the order received.
 */
public class StandInServer {

    // MockWebServer logs each request at INFO; this class prints its own line instead
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final boolean offerUpdate;
    private final MockWebServer server = new MockWebServer();
    private final byte[] updateApk = makeUpdateApk();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> wsMessages = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(boolean offerUpdate) {
        this.offerUpdate = offerUpdate;
        MOCK_LOG.setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
    }

    public void start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public List<String> requests() {
        return requests;
    }

    public List<String> bodies() {
        return bodies;
    }

    public List<String> wsMessages() {
        return wsMessages;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private MockResponse answer(RecordedRequest request) {
        String method = request.getMethod();
        String path = request.getPath();
        String body = request.getBody().readUtf8();
        requests.add(method + " " + path);
        if ("POST".equals(method)) {
            bodies.add(body);
        }
        String range = request.getHeader("Range");
        System.out.println("[server] " + method + " " + path + (range == null ? "" : " Range: " + range)
                + (body.isEmpty() ? "" : " " + body));

        String route = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        switch (route) {
            case "/config/init":
                return json(variableSetting());
            case "/api/galvafen-server/auto_register":
                return json(registerUser(body));
            case "/server/all":
                return json(serverList());
            case "/tools/timestamp": {
                JSONObject time = new JSONObject();
                time.put("timestamp", System.currentTimeMillis() / 1000);
                return json(time);
            }
            case "/tools/clientip": {
                // it listens on 127.0.0.1 only, so every caller connects from the loopback address
                JSONObject ip = new JSONObject();
                ip.put("ip", "127.0.0.1");
                return json(ip);
            }
            case "/mo.json":
            case "/report/extraData":
            case "/wss/online/additional": {
                JSONObject ok = new JSONObject();
                ok.put("code", 0);
                return json(ok);
            }
            case "/wss/notify":
                return new MockResponse().withWebSocketUpgrade(new NotifyListener());
            case "/apk/update.apk":
                return apk(range);
            default:
                System.out.println("[server] 404 " + method + " " + path);
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse json(JSONObject value) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(value.toJSONString());
    }

    private JSONObject variableSetting() {
        JSONObject setting = new JSONObject();
        setting.put("apkUrl", offerUpdate ? url() + "/apk/update.apk" : "");
        setting.put("apkLength", offerUpdate ? updateApk.length : 0);
        setting.put("apkVerCode", offerUpdate ? 2 : 0);
        return setting;
    }

    private JSONObject registerUser(String formBody) {
        // form-url-encoded fields read the way a query string is
        HttpUrl form = HttpUrl.parse("http://form/?" + formBody);
        String deviceId = form.queryParameter("device_id");
        JSONObject user = new JSONObject();
        user.put("sdkUserID", "u" + (deviceId.length() > 8 ? deviceId.substring(0, 8) : deviceId));
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        user.put("userExt", "{}");
        user.put("registerTime", System.currentTimeMillis() / 1000);
        user.put("whiteIP", false);
        user.put("isAdult", true);
        return user;
    }

    private JSONObject serverList() {
        JSONArray servers = new JSONArray();
        servers.add(server(3, "三区", 1, 1));
        servers.add(server(2, "二区(测试)", 0, 1));
        servers.add(server(1, "一区(维护)", 1, 0));
        JSONObject data = new JSONObject();
        data.put("servers", servers);
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("data", data);
        return answer;
    }

    private JSONObject server(int id, String name, int type, int status) {
        JSONObject entry = new JSONObject(true);
        entry.put("serverid", id);
        entry.put("servername", name);
        entry.put("type", type);
        entry.put("status", status);
        return entry;
    }

    private MockResponse apk(String range) {
        MockResponse response = new MockResponse()
                .setHeader("Content-Type", "application/vnd.android.package-archive")
                .setHeader("Accept-Ranges", "bytes");
        if (range == null) {
            return response.setBody(new Buffer().write(updateApk));
        }
        // "bytes=a-b", b inclusive; "bytes=a-" runs to the end
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int start = Integer.parseInt(bounds[0].trim());
        int end = bounds[1].trim().isEmpty() ? updateApk.length - 1
                : Math.min(Integer.parseInt(bounds[1].trim()), updateApk.length - 1);
        return response.setResponseCode(206)
                .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + updateApk.length)
                .setBody(new Buffer().write(updateApk, start, end - start + 1));
    }

    /** A small zip standing in for the new package: a manifest text and a few KB of code bytes. */
    private static byte[] makeUpdateApk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"qld.main\" android:versionCode=\"2\"/>".getBytes("UTF-8"));
            zip.closeEntry();
            byte[] code = new byte[4096];
            new Random(2).nextBytes(code);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(code);
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private class NotifyListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            System.out.println("[server] websocket open /wss/notify");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            wsMessages.add(text);
            System.out.println("[server] ws message " + text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            System.out.println("[server] websocket closing " + code);
            webSocket.close(code, null);
        }
    }
}
