// Stand-in for the Umeng social SDK: the share and sign-in platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    QZONE,
    DOUBAN,
    RENREN,
    WEIXIN_CIRCLE
}
