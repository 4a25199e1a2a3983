/*
 * Tests ENPHTTPClient against a real JDK HttpServer on loopback. The handler writes the method,
 * URI and body of each request into lastRequest and answers a fixed JSON body with the current
 * status. Outcome turns the async callbacks into a future, so each test can block for the result
 * before asserting on lastRequest.
 */
package com.NORRETIX.mobileplatform.sidekick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.NORRETIX.mobileplatform.sidekick.common.AESUtil;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPHTTPClient;
import com.NORRETIX.mobileplatform.sidekick.kit.asynchttp.JsonHttpResponseHandler;
import com.NORRETIX.mobileplatform.sidekick.kit.asynchttp.RequestParams;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.client.HttpResponseException;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ENPHTTPClientTest {
    private HttpServer server;
    /**
     * The server thread writes this field and the test thread reads it, which is why it is
     * volatile.
     */
    private volatile String lastRequest;
    /**
     * The test sets the status before a request, and the server thread reads it.
     */
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            // Closing the response stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ENPHTTPClient.setEndpoint("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Success completes the future with the JSONObject and failure with the Throwable, so tests
     * tell the two apart by type.
     */
    private static class Outcome extends JsonHttpResponseHandler {
        final CompletableFuture<Object> result = new CompletableFuture<>();

        @Override
        public void onSuccess(JSONObject response) {
            result.complete(response);
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            result.complete(e);
        }

        Object get() throws Exception {
            return result.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void getSendsTheQueryString() throws Exception {
        RequestParams params = new RequestParams();
        params.put("user", "7");
        // The space is form-encoded as "+", so the query becomes q=a+b.
        params.put("q", "a b");
        Outcome outcome = new Outcome();
        ENPHTTPClient.get("/acc/api/find", params, outcome);

        assertTrue(outcome.get() instanceof JSONObject);
        assertEquals("GET /acc/api/find?user=7&q=a+b ", lastRequest);
    }

    @Test
    public void postJSONEncryptsTheBodyAndPutJSONSendsItPlain() throws Exception {
        Outcome post = new Outcome();
        ENPHTTPClient.postJSON("/acc/api/x", new JSONObject().put("a", 1), post);
        post.get();
        assertTrue(lastRequest.startsWith("POST /acc/api/x "));
        // The POST body is a JSON object whose data field holds the encrypted JSON, and
        // AESUtil.decrypt gives back a=1.
        String data = new JSONObject(lastRequest.substring("POST /acc/api/x ".length())).getString("data");
        assertEquals(1, new JSONObject(AESUtil.decrypt(data)).getInt("a"));

        Outcome put = new Outcome();
        ENPHTTPClient.putJSON("acc/api/y", new JSONObject().put("b", 2), put);
        put.get();
        // PUT sends the JSON unencrypted, with nothing wrapped around it.
        assertEquals("PUT /acc/api/y {\"b\":2}", lastRequest);
    }

    @Test
    public void errorStatusArrivesAsHttpResponseException() throws Exception {
        // A 410 response fails with an HttpResponseException that carries 410 and counts as a 4xx
        // error, while 503 does not.
        status = 410;
        Outcome gone = new Outcome();
        ENPHTTPClient.postJSON("/acc/api/x", new JSONObject(), gone);
        Object error = gone.get();
        assertEquals(410, ((HttpResponseException) error).getStatusCode());
        assertTrue(ENPHTTPClient.isErrorCodeInFourHundreds((Throwable) error));

        status = 503;
        Outcome unavailable = new Outcome();
        ENPHTTPClient.postJSON("/acc/api/x", new JSONObject(), unavailable);
        assertFalse(ENPHTTPClient.isErrorCodeInFourHundreds((Throwable) unavailable.get()));
    }
}
