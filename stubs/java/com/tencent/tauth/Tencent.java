// Stand-in for the Tencent QQ sign-in SDK.
// No QQ app or server is contacted: login signs in a stand-in account ("qq-uid" / "qq-token")
// and reports it to the listener through a main-looper post; logout forgets it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final String PLATFORM = "qq";

    private String mOpenId;
    private String mAccessToken;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        mOpenId = PLATFORM + "-uid";
        mAccessToken = PLATFORM + "-token";
        if (listener == null) {
            return;
        }
        final JSONObject values = new JSONObject();
        try {
            values.put("openid", mOpenId);
            values.put("access_token", mAccessToken);
        } catch (JSONException e) {
            // put with String keys and values does not fail
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void logout(Context context) {
        mOpenId = null;
        mAccessToken = null;
    }
}
