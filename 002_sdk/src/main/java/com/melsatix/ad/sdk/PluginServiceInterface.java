/*
 * Lets a plain object act as a service: setProxy comes first, and onStartCommand returns a Service
 * start mode such as START_STICKY.
 */
package com.melsatix.ad.sdk;

import android.app.Service;
import android.content.Intent;

/**
 * 插件Service实现的接口, hosted by AdProxyService.
 */
public interface PluginServiceInterface {
    void setProxy(Service proxyService);

    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId);

    void onDestroy();
}
