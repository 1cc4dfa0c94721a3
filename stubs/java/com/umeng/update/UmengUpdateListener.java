// Stand-in for the Umeng update SDK: receives the result of an update check.
package com.umeng.update;

public interface UmengUpdateListener {

    /**
     * updateStatus: UmengUpdateAgent.STATUS_HAS_UPDATE (0) or STATUS_NO_UPDATE (1), as the app's
     * listeners read it.
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
