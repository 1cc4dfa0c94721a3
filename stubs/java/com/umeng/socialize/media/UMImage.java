// Stand-in for the Umeng social SDK: an image to share, given by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements ShareMedia {

    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return "UMImage[" + mUrl + "]";
    }
}
