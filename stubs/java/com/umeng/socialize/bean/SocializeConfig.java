// Stand-in for the Umeng social SDK: per-service settings (SSO handlers, platforms, toasts).
// The stand-in runs no SSO activity, so no request code belongs to a handler.
package com.umeng.socialize.bean;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

    private final List<UMSsoHandler> mSsoHandlers = new ArrayList<UMSsoHandler>();

    public void closeQQZoneSso() {
    }

    public void closeSinaSSo() {
    }

    public void closeToast() {
    }

    public void setSinaSsoHandler(UMSsoHandler handler) {
        mSsoHandlers.add(handler);
    }

    public void setSsoHandler(UMSsoHandler handler) {
        mSsoHandlers.add(handler);
    }

    /** Always null: the stand-in starts no SSO activity whose result a handler would claim. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public UMWXHandler supportWXCirclePlatform(Activity activity, String appId, String targetUrl) {
        return new UMWXHandler();
    }
}
