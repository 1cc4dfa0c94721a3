// Stand-in for the Umeng social SDK: the WeChat Moments platform entry (title of shares).
package com.umeng.socialize.sso;

public class UMWXHandler {

    private String mCircleTitle;

    public void setCircleTitle(String title) {
        mCircleTitle = title;
    }
}
