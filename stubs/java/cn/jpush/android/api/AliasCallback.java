// Stand-in for the JPush push SDK: the stand-in's own callback type for
// JPushInterface.setAlias (the app always passes null).
package cn.jpush.android.api;

public interface AliasCallback {

    /** responseCode is 0 when the alias was stored. */
    void onAliasSet(int responseCode, String alias);
}
