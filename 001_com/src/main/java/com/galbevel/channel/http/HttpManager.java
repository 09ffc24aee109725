/*
 * Runs a GET request on a new thread and hands its answer to HttpCallback on the main thread.
 * requestGet builds the query from the map and opens an HttpURLConnection with 10 s connect and
 * read timeouts. It reads the body with read, then posts one Runnable to a main-Looper Handler.
 * That Runnable calls onSuccess for status 200 and onFailed for anything else.
 */
package com.galbevel.channel.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * GET requests off the main thread, answered on the main thread.
 */
public class HttpManager {

    public interface HttpCallback {
        void onSuccess(String result);

        void onFailed(String result, int code);
    }

    /**
     * url ends in "?"; the params are URL-encoded and appended, a null value as empty. A status other
     * than 200 or an I/O error gives onFailed.
     */
    public static void requestGet(final String url, final Map<String, String> params, final HttpCallback callback) {
        // The Handler is bound to the main Looper, not the caller's, so requestGet can be called
        // from any thread and the callback still runs on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the I/O error comes before any status arrives, for instance a
                // malformed URL, so onFailed then gets -1.
                int code = -1;
                String result;
                try {
                    StringBuilder query = new StringBuilder(url);
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        String value = param.getValue() == null ? "" : param.getValue();
                        // Every pair ends with '&'. On a url ending in "?", {a=1, b="x y"} appends
                        // "a=1&b=x+y&", and an empty map leaves url unchanged.
                        query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(value, "UTF-8")).append('&');
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    code = connection.getResponseCode();
                    // A non-200 answer takes its body from the error stream. That stream may be
                    // null, and the body is then empty.
                    InputStream in = code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
                    result = in == null ? "" : read(in);
                    connection.disconnect();
                } catch (IOException e) {
                    // String.valueOf turns a null message into the text "null", so body is never
                    // null.
                    result = String.valueOf(e.getMessage());
                }
                // Copied into finals because the anonymous Runnable can only capture effectively
                // final locals.
                final int status = code;
                final String body = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status == HttpURLConnection.HTTP_OK) {
                            callback.onSuccess(body);
                        } else {
                            callback.onFailed(body, status);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        // All bytes are collected before decoding as UTF-8, so a multibyte character split across
        // two 4096-byte reads still decodes whole. Try-with-resources closes the stream on success
        // and on failure.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
