package com.melsatix.ad.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melsatix.ad.sdk.PluginServiceInterface;
import com.melsatix.ad.sdk.plugin.KsyunPluginManager;

public class AdProxyService extends Service {
    private static final String TAG = "AdProxyService";
    private PluginServiceInterface mPluginServiceInterface;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        if (null == mPluginServiceInterface) {
            initPluginService();
        }
        super.onStartCommand(intent, flags, startId);

        if (null != mPluginServiceInterface) {
            return mPluginServiceInterface.onStartCommand(intent, flags, startId);
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        if (null != mPluginServiceInterface) {
            mPluginServiceInterface.onDestroy();
        }
    }

    private void initPluginService() {
        mPluginServiceInterface = KsyunPluginManager.getInstance(getApplicationContext()).
                getPluginServiceInterface();
        if (null != mPluginServiceInterface) {
            mPluginServiceInterface.setProxy(this);
            mPluginServiceInterface.onCreate();
        } else {
            Log.d(TAG, "initPluginService: mPluginServiceInterface is null");
        }
    }
}
