// Stand-in for the Umeng social SDK: the stand-in's own base of the platform share contents
// (text, image, target link).
package com.umeng.socialize.media;

public abstract class ShareContent implements ShareMedia {

    private String mShareContent;
    private UMImage mShareImage;
    private String mTargetUrl;

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShareImage(UMImage image) {
        mShareImage = image;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }
}
