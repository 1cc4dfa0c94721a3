// Stand-in for the Umeng social SDK: hands out the share and sign-in service.
// No platform is contacted. A share always succeeds (code 200); sign-in yields a stand-in
// account whose uid and token are made from the platform name ("sina-uid", "sina-token");
// deleteOauth forgets it. Callbacks run on the main thread: onStart at once, the result
// through a main-looper post.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.ShareMedia;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class UMServiceFactory {

    /** Result code of a successful call, as the app checks it. */
    static final int STATUS_OK = 200;
    /** Result code of getPlatformInfo for a platform that is not signed in. */
    static final int STATUS_NOT_AUTHORIZED = 401;

    private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();
    /** Platforms signed in, shared by every service. */
    private static final Set<SHARE_MEDIA> sAuthorized = new HashSet<SHARE_MEDIA>();

    private UMServiceFactory() {
    }

    public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
        UMSocialService service = sServices.get(descriptor);
        if (service == null) {
            service = new Service(descriptor);
            sServices.put(descriptor, service);
        }
        return service;
    }

    static String uidOf(SHARE_MEDIA platform) {
        return platform.name().toLowerCase(Locale.US) + "-uid";
    }

    static String tokenOf(SHARE_MEDIA platform) {
        return platform.name().toLowerCase(Locale.US) + "-token";
    }

    private static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static class Service implements UMSocialService {

        private final SocializeConfig mConfig = new SocializeConfig();
        private final SocializeEntity mEntity;
        private String mShareContent;
        private ShareMedia mShareMedia;

        Service(String descriptor) {
            mEntity = new SocializeEntity(descriptor);
        }

        @Override
        public SocializeConfig getConfig() {
            return mConfig;
        }

        @Override
        public void setShareContent(String content) {
            mShareContent = content;
        }

        @Override
        public void setShareMedia(ShareMedia media) {
            mShareMedia = media;
        }

        /**
         * The share content and media set earlier are never read, and the listener always gets
         * code 200 without anything being posted, unlike the Umeng SDK, which sends the share to
         * the platform and can report a failure code.
         */
        @Override
        public void directShare(Activity activity, final SHARE_MEDIA platform,
                final SocializeListeners.SnsPostListener listener) {
            if (listener == null) {
                return;
            }
            listener.onStart();
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, STATUS_OK, mEntity);
                }
            });
        }

        @Override
        public void doOauthVerify(Activity activity, final SHARE_MEDIA platform,
                final SocializeListeners.UMAuthListener listener) {
            // The platform counts as signed in at once, with no sign-in screen, and onError and
            // onCancel are never called, unlike the Umeng SDK, where the platform's authorization
            // can fail or the user can cancel it.
            synchronized (sAuthorized) {
                sAuthorized.add(platform);
            }
            if (listener == null) {
                return;
            }
            listener.onStart(platform);
            final Bundle value = new Bundle();
            value.putString("uid", uidOf(platform));
            value.putString("access_token", tokenOf(platform));
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(value, platform);
                }
            });
        }

        @Override
        public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform,
                final SocializeListeners.UMDataListener listener) {
            if (listener == null) {
                return;
            }
            listener.onStart();
            boolean authorized;
            synchronized (sAuthorized) {
                authorized = sAuthorized.contains(platform);
            }
            if (!authorized) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(STATUS_NOT_AUTHORIZED, null);
                    }
                });
                return;
            }
            final Map<String, Object> info = new HashMap<String, Object>();
            info.put("uid", uidOf(platform));
            info.put("access_token", tokenOf(platform));
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(STATUS_OK, info);
                }
            });
        }

        @Override
        public void deleteOauth(Activity activity, SHARE_MEDIA platform,
                final SocializeListeners.SocializeClientListener listener) {
            synchronized (sAuthorized) {
                sAuthorized.remove(platform);
            }
            if (listener == null) {
                return;
            }
            listener.onStart();
            postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(STATUS_OK, mEntity);
                }
            });
        }
    }
}
