package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.msdk.dns.DnsCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's server, for tests and the example: one small HTTP server on
 * 127.0.0.1. It signs devices in (a user id per device, a new token per sign-in), takes orders
 * (status "unpaid" until this process's own call marks one paid), records role and statistics
 * reports, serves the platform's web pages as plain text, and answers the HTTP DNS service /d
 * from a domain table the caller gives it, in the DnsCodec form. Requests for /d reach it through
 * the JVM's http.proxyHost/http.proxyPort.
 */
public class PlatformServer {

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private final Map<String, String> userByDevice = new ConcurrentHashMap<>();
    private final Map<String, String> orderStatus = new ConcurrentHashMap<>();
    private final Map<String, String> dnsTable = new ConcurrentHashMap<>();
    private volatile String dnsKey = "";

    /** Sign-in answers code -1 while set. */
    public volatile boolean refuseLogin;
    /** The order answer's channels, in this order. */
    public volatile List<String> payChannels = Arrays.asList("alipay", "wechat");
    /** The order answer's payType; null leaves it out. */
    public volatile Integer payType;
    /** false leaves the order id out of the order answer. */
    public volatile boolean giveOrderId = true;

    private PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PlatformServer start(int port) throws IOException {
        return new PlatformServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters of each request to path, oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(list);
    }

    public void markPaid(String orderId) {
        orderStatus.put(orderId, "paid");
    }

    /** Answers /d for these domains, each with its plain answer text, enciphered with key. */
    public void dns(String key, Map<String, String> answers) {
        dnsKey = key;
        dnsTable.clear();
        dnsTable.putAll(answers);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        received.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>())).add(params);
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", 0);
            switch (path) {
                case "/sdk/login":
                    if (refuseLogin) {
                        answer.put("code", -1).put("msg", "sign-in refused");
                    } else {
                        answer.put("user_id", userByDevice.computeIfAbsent(params.get("device_id"),
                                d -> String.valueOf(10001 + userByDevice.size())));
                        answer.put("token", java.util.UUID.randomUUID().toString());
                    }
                    break;
                case "/sdk/pay/order":
                    String orderId = "JY" + (100000 + orderStatus.size());
                    orderStatus.put(orderId, "unpaid");
                    if (giveOrderId) {
                        answer.put("orderId", orderId);
                    }
                    answer.put("payChannel", new JSONArray(payChannels));
                    if (payType != null) {
                        answer.put("payType", payType.intValue());
                    }
                    break;
                case "/sdk/pay/status":
                    String status = orderStatus.get(params.get("order_id"));
                    if (status == null) {
                        answer.put("code", -1).put("msg", "no such order");
                    } else {
                        answer.put("status", status);
                    }
                    break;
                case "/d":
                    String answerText = dnsTable.get(DnsCodec.decode(params.get("dn"), dnsKey));
                    send(exchange, answerText == null ? 404 : 200,
                            answerText == null ? "" : DnsCodec.encode(answerText, dnsKey));
                    return;
                default:
                    if (path.startsWith("/web/")) {
                        send(exchange, 200, path.substring(5) + " " + params);
                        return;
                    }
                    break;
            }
        } catch (Exception e) {
            send(exchange, 500, e.toString());
            return;
        }
        send(exchange, 200, answer.toString());
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
