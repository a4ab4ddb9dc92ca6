// Stand-in for the app's update and sync server (records.example / updates.example), served on 127.0.0.1.
package com.drabeto.callrecorder.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers what the app calls:
 * GET /apps/update gives {"ret":200,"msg":latestVersionCode};
 * GET /sync/data_get?CloudName=X gives {"CloudName":"X","recordBeanList":[...]}, the list last
 * reported for X (empty at first);
 * POST /sync/data_report with {"CloudName":"X","recordBeanList":[...]} stores that list for X.
 * Point the app at it with System.setProperty("callrecorder.server", server.getBaseUrl()).
 */
public class SyncServer {

    private final HttpServer server;
    private final int latestVersionCode;
    private final Map<String, JsonArray> records = new ConcurrentHashMap<>();

    /**
     * Starts a server on 127.0.0.1:port (0 picks a free port) that reports latestVersionCode.
     */
    public static SyncServer start(int port, int latestVersionCode) throws IOException {
        return new SyncServer(port, latestVersionCode);
    }

    private SyncServer(int port, int latestVersionCode) throws IOException {
        this.latestVersionCode = latestVersionCode;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apps/update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleUpdate(exchange);
            }
        });
        server.createContext("/sync/data_get", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleDataGet(exchange);
            }
        });
        server.createContext("/sync/data_report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleDataReport(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:port", the value for the system property callrecorder.server.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handleUpdate(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 200);
        answer.addProperty("msg", latestVersionCode);
        send(exchange, 200, answer.toString());
    }

    private void handleDataGet(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "");
            return;
        }
        String name = queryParam(exchange.getRequestURI().getRawQuery(), "CloudName");
        JsonArray list = records.get(name);
        JsonObject answer = new JsonObject();
        answer.addProperty("CloudName", name);
        answer.add("recordBeanList", list == null ? new JsonArray() : list);
        send(exchange, 200, answer.toString());
    }

    private void handleDataReport(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "");
            return;
        }
        JsonObject report;
        try {
            report = JsonParser.parseString(readBody(exchange.getRequestBody())).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, "");
            return;
        }
        JsonElement name = report.get("CloudName");
        JsonElement list = report.get("recordBeanList");
        if (name == null || !name.isJsonPrimitive() || list == null || !list.isJsonArray()) {
            send(exchange, 400, "");
            return;
        }
        records.put(name.getAsString(), list.getAsJsonArray());
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 200);
        send(exchange, 200, answer.toString());
    }

    /** The form-decoded value of key in the raw query ("" when absent). */
    private static String queryParam(String query, String key) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Usage: SyncServer [port [latestVersionCode]]; defaults 8086 and 1. Runs until killed.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        SyncServer server = start(port, version);
        System.out.println("Sync server on " + server.getBaseUrl() + ", latest version " + version);
    }
}
