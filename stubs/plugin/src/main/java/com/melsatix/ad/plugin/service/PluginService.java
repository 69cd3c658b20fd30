// Stand-in for the plugin's service (the plugin is not rebuilt): hosted by the SDK's
// AdProxyService, it logs each call under "PluginService" and asks to be kept running.
package com.melsatix.ad.plugin.service;

import android.app.Service;
import android.content.Intent;
import android.util.Log;

import com.melsatix.ad.sdk.PluginServiceInterface;

public class PluginService implements PluginServiceInterface {
    private static final String TAG = "PluginService";
    private Service mProxy;

    @Override
    public void setProxy(Service proxyService) {
        mProxy = proxyService;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate in " + mProxy.getClass().getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }
}
