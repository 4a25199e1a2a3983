// Stand-in for the game's server (not rebuilt): a small HTTP server on 127.0.0.1 that speaks the
// kit's protocol. Each POST body is {"data": AESUtil.encrypt(json)}; each answer is
// {"resultCd":"200","arrResult": AESUtil.encrypt(json)}, or another resultCd with a resultMsg that
// names a string resource of the app. It answers from its own in-memory data, which the caller
// registers (apps, coupons) or the kit's requests build (users, logs).
package gameserver;

import com.NORRETIX.mobileplatform.sidekick.common.AESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** Per package name: {signature hash, configuration JSON}. */
    private final Map<String, Object[]> apps = new ConcurrentHashMap<String, Object[]>();
    /** Users by id. */
    private final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
    private final AtomicInteger nextUserId = new AtomicInteger(1000);
    /** Coupons by code; a received one holds "user_id". */
    private final Map<String, JSONObject> coupons = new ConcurrentHashMap<String, JSONObject>();
    private final AtomicInteger nextLogId = new AtomicInteger(1);
    /** Every request the kit posted, decrypted, with its path under "path". */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The endpoint to hand to ENPPlugin.configure. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void registerApp(String packageName, String signatureHash, JSONObject configuration) {
        apps.put(packageName, new Object[]{signatureHash, configuration});
    }

    public void registerCoupon(String code, JSONObject reward) throws JSONException {
        coupons.put(code, new JSONObject(reward.toString()).put("couponcode", code));
    }

    public JSONObject getUser(String id) {
        return users.get(id);
    }

    public JSONObject getCoupon(String code) {
        return coupons.get(code);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject request;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String data = AESUtil.decrypt(new JSONObject(body).getString("data"));
            request = new JSONObject(data == null ? "" : data);
        } catch (JSONException e) {
            send(exchange, 400, "{\"resultCd\":\"400\",\"resultMsg\":\"bad_request\"}");
            return;
        }
        try {
            requests.add(new JSONObject(request.toString()).put("path", path));
            JSONObject result = answer(path, request);
            if (result == null) {
                send(exchange, 404, "{\"resultCd\":\"404\",\"resultMsg\":\"not_found\"}");
            } else if (result.has("resultCd")) {
                send(exchange, 200, result.toString());
            } else {
                send(exchange, 200, new JSONObject().put("resultCd", "200")
                        .put("arrResult", AESUtil.encrypt(result.toString())).toString());
            }
        } catch (JSONException e) {
            send(exchange, 500, "{\"resultCd\":\"500\",\"resultMsg\":\"server_error\"}");
        }
    }

    /** The answer's JSON, a refusal (with resultCd), or null for an unknown path. */
    private JSONObject answer(String path, JSONObject request) throws JSONException {
        switch (path) {
            case "/app/api/requestCheckAppSignature": {
                Object[] app = apps.get(request.optString("package_id"));
                if (app == null || !app[0].equals(request.optString("signature"))) {
                    return refusal("401", "invalid_app_signature");
                }
                return (JSONObject) app[1];
            }
            case "/acc/api/requestLogin": {
                JSONObject user = users.get(request.optString("id"));
                return user == null ? refusal("404", "unknown_user") : user;
            }
            case "/acc/api/requestCreateUser": {
                String key = request.has("google_id") ? "google_id" : "fb_id";
                for (JSONObject user : users.values()) {
                    if (user.optString(key).equals(request.optString(key))) {
                        return user;
                    }
                }
                return createUser(request);
            }
            case "/acc/api/requestCreateGuestUser":
                return createUser(request);
            case "/acc/api/requestUpdateUser": {
                JSONObject user = users.get(request.optString("id"));
                if (user == null) {
                    return refusal("404", "unknown_user");
                }
                for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    user.put(key, request.get(key));
                }
                return user;
            }
            case "/pro/api/requestVerifyCouponCode": {
                JSONObject coupon = coupons.get(request.optString("couponcode"));
                if (coupon == null) {
                    return refusal("404", "coupon_invalid");
                }
                return coupon.has("user_id") ? refusal("409", "coupon_already_received") : coupon;
            }
            case "/pro/api/requestReceiveCouponCode": {
                JSONObject coupon = coupons.get(request.optString("couponcode"));
                if (coupon == null) {
                    return refusal("404", "coupon_invalid");
                }
                synchronized (coupon) {
                    if (coupon.has("user_id")) {
                        return refusal("409", "coupon_already_received");
                    }
                    return coupon.put("user_id", request.getString("user_id"));
                }
            }
            case "/pro/api/requestCancelCouponCode": {
                JSONObject coupon = coupons.get(request.optString("couponcode"));
                if (coupon == null) {
                    return refusal("404", "coupon_invalid");
                }
                synchronized (coupon) {
                    if (!request.optString("user_id").equals(coupon.optString("user_id"))) {
                        return refusal("409", "coupon_not_received");
                    }
                    coupon.remove("user_id");
                    return coupon;
                }
            }
            case "/acc/api/requestPutUserLog":
            case "/pur/api/requestPurchaseLog":
                if (!users.containsKey(request.optString("user_id"))) {
                    return refusal("404", "unknown_user");
                }
                return new JSONObject().put("log_id", nextLogId.getAndIncrement());
            case "/acc/api/requestPutUserLogBulk":
            case "/pur/api/requestPurchaseLogBulk":
                if (!users.containsKey(request.optString("user_id"))) {
                    return refusal("404", "unknown_user");
                }
                // The kit deletes the cached row whose id comes back.
                return new JSONObject().put("log_id", nextLogId.getAndIncrement()).put("id", request.getInt("id"));
            default:
                return null;
        }
    }

    private JSONObject createUser(JSONObject request) throws JSONException {
        JSONObject user = new JSONObject(request.toString());
        String id = String.valueOf(nextUserId.getAndIncrement());
        user.put("id", id);
        if (!user.has("ads_flag")) {
            user.put("ads_flag", "1");
        }
        users.put(id, user);
        return user;
    }

    private static JSONObject refusal(String resultCd, String resultMsg) throws JSONException {
        return new JSONObject().put("resultCd", resultCd).put("resultMsg", resultMsg);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
