package com.selrimex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The stub backend as another client (another phone, a browser) sees it, over HTTP. */
public final class Backend {

    /** Root of the API (the hosts file sends the name to the backend's address). */
    public static final String BASE = "http://recipes.example:8080" + backend.BackendServer.CONTEXT;

    private Backend() {
    }

    /** A call without a body to a path below BASE (parameters in the path); the JSON reply. */
    public static JsonObject call(String method, String path) throws Exception {
        return send(method, path, null);
    }

    /** A POST of form parameters to a path below BASE; the JSON reply. */
    public static JsonObject post(String path, String form) throws Exception {
        return send("POST", path, form);
    }

    /** A login from another phone (the password's MD5, as the app sends it): user and accessToken. */
    public static JsonObject login(String loginId, String password) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))));
        return call("POST", "/api/login?type=0&loginId=" + URLEncoder.encode(loginId, "UTF-8") + "&password=" + md5);
    }

    /** The recipe as the server now holds it (id, steps, counters...). */
    public static JsonObject recipe(String id) throws Exception {
        return call("GET", "/app/oven/recipes/" + id).getAsJsonObject("recipe");
    }

    /** The user as the server now holds them (nickname, avatar, logins...). */
    public static JsonObject user(String id) throws Exception {
        return call("GET", "/api/users/" + id).getAsJsonObject("user");
    }

    /** The bytes behind a URL (a file the server serves). */
    public static byte[] bytes(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Content type of a file the server serves, or "HTTP " and the status. */
    public static String contentType(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode() == 200 ? c.getContentType() : "HTTP " + c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    private static JsonObject send(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        try {
            if (form != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } finally {
            c.disconnect();
        }
    }
}
