// Stand-in for the Umeng social SDK: base of the single-sign-on handlers that take an SSO
// activity result. The stand-in runs no SSO activity, so there is nothing to take.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
