/*
 * Lets a plain object run as an activity. An implementation is not an Activity itself, so it needs
 * setProxy before onCreate to reach a Context and to set its content on the proxy. onKeyDown
 * returns whether the key was handled, and permission results come back through the proxy.
 */
package com.melsatix.ad.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 插件Activity实现的接口, hosted by AdProxyActivity and AdPermissionProxyActivity, which forward
 * their lifecycle to it.
 */
public interface PluginActivityInterface {
    void setProxy(Activity proxyActivity);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
