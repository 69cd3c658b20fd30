package com.melsatix.ad.sdk.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.melsatix.ad.sdk.IKsyunAdApi;
import com.melsatix.ad.sdk.PluginActivityInterface;
import com.melsatix.ad.sdk.PluginServiceInterface;
import com.melsatix.ad.sdk.R;
import com.melsatix.ad.sdk.util.KsyunFileUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KsyunPluginManager {
    private static final String PLUGIN_MIPMAP = "com.melsatix.ad.plugin.R$mipmap";
    private static final String DEX = "dex";
    private static final String SDK_PROXY_CLASS = "com.melsatix.ad.plugin.KsyunAdSdkProxy";
    private static final String SDK_PROXY_GET_INSTANCE_METHOD = "getInstance";
    private static final String SERVICE_NAME = "com.melsatix.ad.plugin.service.PluginService";

    private Resources mPluginResources;
    private AssetManager mAssetManager;
    private DexClassLoader mPluginClassLoader;
    private PackageInfo mPackageInfo;
    private String mDexOutputPath;
    private static volatile KsyunPluginManager mInstance;
    private static Context mApplicationContext;

    public interface PluginManagerListener {
        void onLoadPluginSuccess();
        void onLoadPluginFailure(int errCode, String errMsg);
    }

    private KsyunPluginManager(Context context) {
        this.mApplicationContext = context.getApplicationContext();
    }

    public static KsyunPluginManager getInstance (Context context) {
        if (null == mInstance) {
            synchronized (KsyunPluginManager.class) {
                if (null == mInstance) {
                    mInstance = new KsyunPluginManager(context);
                }
            }
        }
        return mInstance;
    }

    public Resources getPluginResource () {
        return mPluginResources;
    }

    public AssetManager getAssetManager(){ return mAssetManager; }

    public DexClassLoader getPluginClassLoader() {
        return mPluginClassLoader;
    }

    public void loadPlugin(Context context, final PluginManagerListener pluginLoadListener
            , boolean isNeedPluginLoaded) {

        KsyunFileUtils.fetchPlugin(context, new KsyunFileUtils.FileOperationListener() {
            @Override
            public void onFileOperateSuccess(String pluginCachePath) {
                Log.d("ad_trace", "init: " + pluginCachePath);
                loadPluginManager(pluginCachePath);
                if (null != pluginLoadListener) {
                    pluginLoadListener.onLoadPluginSuccess();
                }
            }

            @Override
            public void onFileOperateFailure(int errCode, String errMsg) {
                if (null != pluginLoadListener) {
                    pluginLoadListener.onLoadPluginFailure(errCode, errMsg);
                }
            }
        }, isNeedPluginLoaded);
    }

    private void loadPluginManager(String path) {
        // 获取PackageInfo，用来获取插件AndroidManifest中注册的组件
        getPluginPackageInfo(path);
        // 获取ClassLoader，负责加载插件中的类
        getPluginDexClassLoader(path);
        // 获取插件的Resources，访问插件中的资源
        getPluginResource(path);
    }

    private void getPluginPackageInfo(String path) {
        if (null != mPackageInfo) {
            Log.d("ad_trace", "init: mPackageInfo!=null");
            return;
        }
        mPackageInfo = mApplicationContext.getPackageManager().getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
    }

    private void getPluginResource(String path) {
        if (null != mPluginResources) {
            Log.d("ad_trace", "init: mPluginResources!=null");
            return;
        }
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            //AssetManager.addAssetPath is hidden method
            Method method = assetManager.getClass().getMethod("addAssetPath", String.class);
            method.invoke(assetManager, path);
            mAssetManager = assetManager;
            // Sustain current configuration
            Resources superRes = mApplicationContext.getResources();
            mPluginResources = new Resources(assetManager, superRes.getDisplayMetrics(),
                    superRes.getConfiguration());
        } catch (Exception e) {
            Log.e("ad_trace", "AssetManager addAssetPath method is not found");
            e.printStackTrace();
        }
    }

    private void getPluginDexClassLoader(String path) {
        if (null != mPluginClassLoader) {
            Log.d("ad_trace", "init: mPluginClassLoader!=null");
            return;
        }
        File dexOutputDir = mApplicationContext.getDir(DEX, Context.MODE_PRIVATE);
        mDexOutputPath = dexOutputDir.getAbsolutePath();
        mPluginClassLoader = new DexClassLoader(path, mDexOutputPath, null,
                mApplicationContext.getClassLoader());
    }

    public IKsyunAdApi getPluginSdkProxy() {
        IKsyunAdApi ksyunAdSdkProxy = null;
        try {
            if (null != mPluginClassLoader) {
                Class<?> localClass=mPluginClassLoader.loadClass(SDK_PROXY_CLASS);
                Method method =localClass.getMethod(SDK_PROXY_GET_INSTANCE_METHOD);
                ksyunAdSdkProxy = (IKsyunAdApi) method.invoke(null);
            }
        } catch (ClassNotFoundException e) {
            Log.e("ad_trace", "getPluginSdkProxy caused ClassNotFoundException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("ad_trace", "getPluginSdkProxy caused IllegalAccessException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return ksyunAdSdkProxy;
    }

    public Drawable getPluginDrawable(String imageId) {
        try {
            Class cls = mPluginClassLoader.loadClass(PLUGIN_MIPMAP);
            Field field = cls.getDeclaredField(imageId);
            int id = field.getInt(R.id.class);
            return getPluginResource().getDrawable(id);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PluginActivityInterface getPluginActivityInterface(String className) {
        PluginActivityInterface pluginInterface = null;
        try {
            if (null != mPluginClassLoader) {
                Class<?> localClass=mPluginClassLoader.loadClass(className);
                pluginInterface=(PluginActivityInterface) localClass.newInstance();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return pluginInterface;
    }

    public PluginServiceInterface getPluginServiceInterface() {
        PluginServiceInterface pluginInterface = null;
        try {
            if (null != mPluginClassLoader) {
                Class<?> localClass=mPluginClassLoader.loadClass(SERVICE_NAME);
                pluginInterface=(PluginServiceInterface) localClass.newInstance();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return pluginInterface;
    }
}
