// Stand-in for the Umeng social SDK: the share and sign-in service the app drives.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.ShareMedia;

public interface UMSocialService {

    SocializeConfig getConfig();

    void setShareContent(String content);

    void setShareMedia(ShareMedia media);

    void directShare(Activity activity, SHARE_MEDIA platform,
            SocializeListeners.SnsPostListener listener);

    void doOauthVerify(Activity activity, SHARE_MEDIA platform,
            SocializeListeners.UMAuthListener listener);

    void getPlatformInfo(Activity activity, SHARE_MEDIA platform,
            SocializeListeners.UMDataListener listener);

    void deleteOauth(Activity activity, SHARE_MEDIA platform,
            SocializeListeners.SocializeClientListener listener);
}
