package com.selrimex.browse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The stub backend as another client sees it, over HTTP: what a recipe holds, a recipe's owner deleting it. */
final class Backend {

    static final String BASE = "http://" + System.getProperty("backend.address", "127.0.0.1") + ":8080/oven.ifserver-0.0.1-SNAPSHOT";

    private Backend() {
    }

    /** The recipe as the server now holds it (id, counters...). */
    static JsonObject recipe(String id) throws Exception {
        return call("GET", "/app/oven/recipes/" + id).getAsJsonObject("recipe");
    }

    /** Its owner, logged in elsewhere, deletes a recipe. */
    static void deleteRecipe(String loginId, String password, String recipeId) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))));
        JsonObject login = call("POST", "/api/login?type=0&loginId=" + URLEncoder.encode(loginId, "UTF-8") + "&password=" + md5);
        String userId = login.getAsJsonObject("user").get("id").getAsString();
        JsonObject reply = call("DELETE", "/app/oven/users/" + userId + "/recipes/" + recipeId + "/" + login.get("accessToken").getAsString());
        if (reply.get("retCode").getAsInt() != 0) {
            throw new AssertionError("delete refused: " + reply);
        }
    }

    /** Content type of a file the server serves (its URL uses the server's host name). */
    static String contentType(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode() == 200 ? c.getContentType() : "HTTP " + c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    static JsonObject call(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            c.disconnect();
        }
    }
}
