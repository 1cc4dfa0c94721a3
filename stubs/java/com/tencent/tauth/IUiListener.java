// Stand-in for the Tencent QQ sign-in SDK: the result of Tencent.login.
package com.tencent.tauth;

public interface IUiListener {

    /** values: a JSONObject holding "openid" and "access_token". */
    void onComplete(Object values);

    void onError(UiError e);

    void onCancel();
}
