/*
 * Checks ENPMobileLogs against the test GameServer. User, stability and purchase logs must be
 * posted with their fields. Logs the server refuses, or that are sent with no current user, must
 * fail. Logs made offline must be stored in the kit's local cache under bulk paths. That cache
 * must be uploaded on the next online configure, keeping the rows that fail. log turns each
 * callback into a return value, and lastRequest finds the newest request the server recorded for a
 * path. The last test checks ENPGoogleUtils.getLocalIpAddress against the machine's own
 * interfaces.
 */
package com.NORRETIX.mobileplatform.sidekick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.NORRETIX.mobileplatform.sidekick.common.ENPCommonRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPGoogleUtils;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPManager;
import com.NORRETIX.mobileplatform.sidekick.kit.cache.ENPLocalCache;
import com.NORRETIX.mobileplatform.sidekick.kit.logs.ENPMobileLogs;
import com.NORRETIX.mobileplatform.sidekick.kit.logs.ENPMobileLogsConstants;
import com.NORRETIX.mobileplatform.sidekick.kit.user.ENPUser;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogsTest extends KitHarness {
    /**
     * Marks a success whose JSON was null. An AtomicReference left at null would look like no
     * answer yet, and await would never return.
     */
    private static final Object NULL_RESULT = new Object();

    /** Runs one log call and returns what its handler got: the result, NULL_RESULT or the error. */
    private static Object log(Consumer<ENPCommonRequestHandler> call) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(new ENPCommonRequestHandler() {
            @Override
            public void onSuccess(JSONObject responseJSON) {
                outcome.set(responseJSON == null ? NULL_RESULT : responseJSON);
            }

            @Override
            public void onFail(Throwable error) {
                outcome.set(error);
            }
        });
        await(() -> outcome.get() != null);
        return outcome.get();
    }

    private JSONObject lastRequest(String path) {
        // Scans from the newest request back, so when one path was posted several times the latest
        // post is returned.
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            if (server.requests.get(i).optString("path").equals(path)) {
                return server.requests.get(i);
            }
        }
        throw new AssertionError("nothing posted to " + path);
    }

    private ENPUser knownUser() {
        ENPUser user = ConfigureAndUserTest.createGuestOnServer("Seo");
        // Server id and locale are set only on the local current user, so server_id and locale_id
        // in the posted logs must come from that user.
        user.setServerID("s1");
        user.setLocale("ko_KR");
        ENPManager.INSTANCE.setCurrentUser(user);
        return user;
    }

    @Test
    public void logsReachTheServerWithTheirFields() throws Exception {
        configureOnline();
        ENPUser user = knownUser();

        Object result = log(h -> ENPMobileLogs.logUserAction(user, ENPMobileLogsConstants.TUTORIAL, "step1", h));
        assertTrue(((JSONObject) result).has("log_id"));
        JSONObject sent = lastRequest("/acc/api/requestPutUserLog");
        // app_id and config_id come from the cached configuration, which is "77" and 5 in the
        // harness.
        assertEquals("77", sent.getString("app_id"));
        assertEquals(5, sent.getInt("config_id"));
        assertEquals("s1", sent.getString("server_id"));
        assertEquals(user.getENPUserID(), sent.getString("user_id"));
        assertEquals(9, sent.getInt("action"));
        assertEquals("step1", sent.getString("etc"));

        // A stability log passes no user and still succeeds here; after logout below the same call
        // fails, so it depends on the current user.
        assertTrue(log(h -> ENPMobileLogs.logStabilityAction(null, ENPMobileLogsConstants.PATCH_START, "v2", h)) instanceof JSONObject);
        assertEquals(21, lastRequest("/acc/api/requestPutUserLog").getInt("action"));

        // Purchase logs take no user, yet locale_id must be "ko_KR", the locale set on the current
        // user in knownUser.
        assertTrue(log(h -> ENPMobileLogs.logInAppPurchase(ENPMobileLogsConstants.BUYCASH, "gems_100", "USD", 0.99, "GPA.1", h)) instanceof JSONObject);
        JSONObject purchase = lastRequest("/pur/api/requestPurchaseLog");
        assertEquals("gems_100", purchase.getString("product_id"));
        assertEquals(0.99, purchase.getDouble("product_price"), 0);
        assertEquals("USD", purchase.getString("currency"));
        assertEquals("GPA.1", purchase.getString("receipt_no"));
        assertEquals("ko_KR", purchase.getString("locale_id"));
    }

    @Test
    public void refusedOrUserlessLogsFail() {
        configureOnline();
        ENPUser stranger = new ENPUser();
        stranger.setENPUserID("999");
        // User 999 was never created on the server, so the log is refused and the handler gets an
        // error.
        assertTrue(log(h -> ENPMobileLogs.logUserAction(stranger, ENPMobileLogsConstants.RUNGAME, "", h)) instanceof Throwable);

        ENPManager.INSTANCE.logoutCurrentUserWithoutClearingFB();
        // With no current user the stability log must fail before any request is made, so the
        // server's request count stays the same.
        int posted = server.requests.size();
        assertTrue(log(h -> ENPMobileLogs.logStabilityAction(null, ENPMobileLogsConstants.PATCH_START, "", h)) instanceof Throwable);
        assertEquals(posted, server.requests.size());
    }

    @Test
    public void offlineLogsAreCachedUnderTheirBulkPaths() throws Exception {
        configureOnline();
        ENPUser user = knownUser();
        setOnline(false);
        // Times are UTC "yyyy-MM-dd HH:mm:ss" strings, which sort as the times they show, so
        // string comparison brackets the cached regdate between before and now.
        String before = utcNow();

        // Offline, each log must succeed with a null result and be stored instead of sent.
        assertEquals(NULL_RESULT, log(h -> ENPMobileLogs.logUserAction(user, ENPMobileLogsConstants.CONNECT, "x", h)));
        assertEquals(NULL_RESULT, log(h -> ENPMobileLogs.logInAppPurchase(ENPMobileLogsConstants.BUYITEM, "gems_500", "USD", 3.99, "GPA.2", h)));

        JSONArray rows = ENPManager.INSTANCE.getEnpLocalCache().select();
        assertEquals(2, rows.length());
        // Rows come back in logging order, user log first, each under the bulk form of its path.
        assertEquals("/acc/api/requestPutUserLogBulk", rows.getJSONObject(0).getString("reqpath"));
        assertEquals("/pur/api/requestPurchaseLogBulk", rows.getJSONObject(1).getString("reqpath"));
        assertEquals(6, new JSONObject(rows.getJSONObject(0).getString("data")).getInt("action"));
        String regdate = rows.getJSONObject(0).getString("regdate");
        assertTrue(regdate.compareTo(before) >= 0 && regdate.compareTo(utcNow()) <= 0);
    }

    private static String utcNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date());
    }

    @Test
    public void nextOnlineConfigureUploadsTheCacheAndKeepsWhatFailed() throws Exception {
        configureOnline();
        ENPUser user = knownUser();
        ENPUser stranger = new ENPUser();
        stranger.setENPUserID("999");
        setOnline(false);
        log(h -> ENPMobileLogs.logUserAction(user, ENPMobileLogsConstants.CONNECT, "a", h));
        log(h -> ENPMobileLogs.logInAppPurchase(ENPMobileLogsConstants.BUYITEM, "gems_500", "USD", 3.99, "GPA.2", h));
        log(h -> ENPMobileLogs.logUserAction(stranger, ENPMobileLogsConstants.CONNECT, "b", h));
        // Snapshot of the three cached rows taken before reconnecting, used below to match the
        // uploaded user log by id and regdate.
        JSONArray cached = ENPManager.INSTANCE.getEnpLocalCache().select();

        setOnline(true);
        // Configuring again while online triggers the upload. The server refuses the stranger's
        // row, so that row must be the only one left.
        configureOnline();
        ENPLocalCache cache = ENPManager.INSTANCE.getEnpLocalCache();
        await(() -> cache.select().length() == 1);

        JSONObject row = cached.getJSONObject(0);
        // The bulk upload must carry the cached row's id and regdate, not new ones.
        assertTrue(server.requests.stream().anyMatch(r -> r.optString("path").equals("/acc/api/requestPutUserLogBulk")
                && r.optInt("id") == row.optInt("id") && r.optString("regdate").equals(row.optString("regdate"))));
        assertEquals("GPA.2", lastRequest("/pur/api/requestPurchaseLogBulk").getString("receipt_no"));
        assertEquals("999", new JSONObject(cache.select().getJSONObject(0).getString("data")).getString("user_id"));
    }

    @Test
    public void localIpAddressIsTheFirstIPv4PreferringEth() throws Exception {
        List<String> all = new ArrayList<>();
        List<String> eth = new ArrayList<>();
        // Collects every non-loopback IPv4 address, and separately those on interfaces whose names
        // start with "eth", in the order Java lists them.
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    all.add(address.getHostAddress());
                    if (intf.getName().startsWith("eth")) {
                        eth.add(address.getHostAddress());
                    }
                }
            }
        }
        String ip = ENPGoogleUtils.INSTANCE.getLocalIpAddress();
        // Three cases: no address must give "N/A", no eth address must give the first address
        // found, and otherwise any eth address is accepted.
        if (all.isEmpty()) {
            assertEquals("N/A", ip);
        } else if (eth.isEmpty()) {
            assertEquals(all.get(0), ip);
        } else {
            assertTrue(eth.contains(ip));
        }
    }
}
