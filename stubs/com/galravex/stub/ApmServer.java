package com.galravex.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the SDK server (POST /api/v1/app/stsToken, /api/v1/app/logStack) and the log store
 * (POST /logstores/{store}/track), which cannot be had here. HTTPS on localhost, with a key pair
 * that keytool makes at its start; this JVM's HttpsURLConnection trusts it. It keeps what it
 * receives so that a caller can read it back.
 */
public class ApmServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** Security tokens issued, in order. */
    public final List<String> tokens = new CopyOnWriteArrayList<>();
    /** Records the log store kept. */
    public final List<Map<String, Object>> trackRecords = new CopyOnWriteArrayList<>();
    /** Parameters of each post to /api/v1/app/logStack. */
    public final List<Map<String, Object>> logStacks = new CopyOnWriteArrayList<>();

    public final int port;
    private final String signKey;

    public ApmServer(String signKey) throws Exception {
        this.signKey = signKey;
        File store = File.createTempFile("apm-stub", ".p12");
        store.delete();
        char[] pass = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "changeit", "-dname", "CN=localhost", "-validity", "2",
                "-ext", "SAN=dns:localhost,dns:apm.localhost").inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, pass);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /** The SDK server's address, for HttpConstant.appraisalUrl. */
    public String url() {
        return "https://apm.localhost:" + port;
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> params = new LinkedHashMap<>(form(exchange.getRequestURI().getRawQuery()));
            params.putAll(body.startsWith("{") ? MAPPER.readValue(body, new TypeReference<Map<String, Object>>() {
            }) : form(body));
            Object sign = params.remove("sign");
            if (sign != null && !sign.equals(sign(params))) {
                reply(exchange, 200, 40003, "sign error", null);
            } else if (path.equals("/api/v1/app/stsToken")) {
                Object module = params.get("module");
                if (module == null) {
                    reply(exchange, 200, 40001, "module required", null);
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("accessKeyId", UUID.randomUUID().toString());
                data.put("accessKeySecret", UUID.randomUUID().toString());
                data.put("securityToken", token);
                data.put("project", module);
                data.put("endpoint", "localhost:" + port);
                data.put("logStore", module + "-track");
                reply(exchange, 200, 200, "ok", data);
            } else if (path.equals("/api/v1/app/logStack")) {
                logStacks.add(params);
                reply(exchange, 200, 200, "ok", null);
            } else if (path.matches("/logstores/[^/]+/track")) {
                if (!tokens.contains(exchange.getRequestHeaders().getFirst("x-acs-security-token"))) {
                    reply(exchange, 401, 401, "invalid security token", null);
                    return;
                }
                for (Object record : (List<?>) params.get("__logs__")) {
                    Map<String, Object> kept = new HashMap<>((Map<String, Object>) record);
                    kept.put("__store__", path.split("/")[2]);
                    trackRecords.add(kept);
                }
                reply(exchange, 200, 200, "ok", null);
            } else {
                reply(exchange, 404, 404, "not found", null);
            }
        } catch (Exception e) {
            try {
                reply(exchange, 500, 500, String.valueOf(e), null);
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    /** HMAC-SHA1 over the parameters sorted by key, joined as k=v&k2=v2, as lowercase hex. */
    private String sign(Map<String, Object> params) throws Exception {
        List<String> pairs = new ArrayList<>();
        new TreeMap<>(params).forEach((k, v) -> pairs.add(k + "=" + v));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(String.join("&", pairs).getBytes(StandardCharsets.UTF_8))) {
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return hex.toString();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int status, int code, String msg, Object data) throws Exception {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        byte[] bytes = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
