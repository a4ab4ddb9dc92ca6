/*
 * Sends HTTP requests through HttpURLConnection in three ways. get runs on the shared Executor
 * pool and posts the status and body back to the main looper, request blocks and throws, and post
 * blocks and only logs. Every URL goes through open, which rewrites it with resolve against the
 * "callrecorder.server" system property. The property is read on each request, so a change applies
 * from the next call. Bodies are read fully into memory and decoded as UTF-8.
 */
package com.drabeto.callrecorder.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small HTTP client over HttpURLConnection. When the system property "callrecorder.server" is set
 * (e.g. "http://127.0.0.1:8086"), it replaces the scheme, host and port of every URL.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    public interface ResponseCallback {
        /**
         * Called on the main thread; code is 0 and body empty when the request failed.
         */
        void onResponse(int code, String body);
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Requests url off the main thread and hands the answer to callback on the main thread.
     */
    public void get(final String url, final ResponseCallback callback) {
        Executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    HttpURLConnection conn = open(url);
                    try {
                        // getResponseCode sends the request. Statuses of 400 and up are read from
                        // the error stream, which can be null and then gives an empty body.
                        code = conn.getResponseCode();
                        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                        body = in == null ? "" : read(in);
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    AppLogger.logError(e);
                    code = 0;
                    body = "";
                }
                final int resultCode = code;
                final String resultBody = body;
                // Posting through a Handler on the main looper moves the callback onto the main
                // thread, where it may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(resultCode, resultBody);
                    }
                });
            }
        });
    }

    /**
     * Blocking GET; returns the body and throws when the request fails or is answered with an error.
     */
    public String request(String url) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            // getInputStream throws for error statuses, which is how an error answer turns into an
            // IOException here.
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Blocking POST of a JSON body; a failure is only logged.
     */
    public void post(String url, String json) {
        try {
            HttpURLConnection conn = open(url);
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body is written before getResponseCode, which completes the exchange. The
                // response body itself is never read.
                OutputStream out = conn.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
                AppLogger.log("HttpClient", "post " + url + ": " + conn.getResponseCode());
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            AppLogger.logError(e);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        return (HttpURLConnection) new URL(resolve(url)).openConnection();
    }

    private static String resolve(String url) {
        String server = System.getProperty("callrecorder.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The trailing slash is dropped so the path's own leading slash is not doubled.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int count;
            // The body is read in 8 KiB chunks until the end of the stream and kept whole in
            // memory.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // Closing in finally releases the stream even when a read fails.
            in.close();
        }
    }
}
