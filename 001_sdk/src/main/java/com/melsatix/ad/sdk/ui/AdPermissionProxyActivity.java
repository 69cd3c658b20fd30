package com.melsatix.ad.sdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import com.melsatix.ad.sdk.PluginActivityInterface;
import com.melsatix.ad.sdk.plugin.KsyunPluginManager;

public class AdPermissionProxyActivity extends Activity {
    private static final String TAG = "AdPermissionProxy";
    public static final String KEY_PLUGIN_CLASS_NAME = "plugin_class_name";
    private PluginActivityInterface mPluginInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        String pluginClassName = bundle.getString(KEY_PLUGIN_CLASS_NAME);
        mPluginInterface = KsyunPluginManager.getInstance(getApplicationContext())
                .getPluginActivityInterface(pluginClassName);
        if (null != mPluginInterface) {
            mPluginInterface.setProxy(this);
            mPluginInterface.onCreate(bundle);
        } else {
            Log.d(TAG, "onCreate，mPluginInterface is null");
        }
    }

    @Override
    public Resources getResources() {
        if (null == KsyunPluginManager.getInstance(this).getPluginResource()) {
            return super.getResources();
        }
        return KsyunPluginManager.getInstance(this).getPluginResource();
    }

    @Override
    public void onResume() {
        if (null != mPluginInterface) {
            mPluginInterface.onResume();
        } else {
            Log.d(TAG, "onResume，mPluginInterface is null");
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        if (null != mPluginInterface) {
            mPluginInterface.onStart();
        } else {
            Log.d(TAG, "onStart，mPluginInterface is null");
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        if (null != mPluginInterface) {
            mPluginInterface.onPause();
        } else {
            Log.d(TAG, "onPause，mPluginInterface is null");
        }
        super.onPause();
    }


    @Override
    public void onStop() {
        if (null != mPluginInterface) {
            mPluginInterface.onStop();
        } else {
            Log.d(TAG, "onStop，mPluginInterface is null");
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (null != mPluginInterface) {
            mPluginInterface.onDestroy();
        } else {
            Log.d(TAG, "onDestroy，mPluginInterface is null");
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (null != mPluginInterface) {
            mPluginInterface.onConfigurationChanged(newConfig);
        } else {
            Log.d(TAG, "onConfigurationChanged，mPluginInterface is null");
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (null != mPluginInterface) {
                mPluginInterface.onKeyDown(keyCode, event);
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (null != mPluginInterface) {
            mPluginInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            Log.d(TAG, "onRequestPermissionsResult，mPluginInterface is null");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
