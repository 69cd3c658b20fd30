/*
 * Finds a plugin APK for the SDK and hands its path to a FileOperationListener, and reads
 * line-based data files from app storage. fetchPlugin looks in a plugin folder under the app's
 * internal files directory and compares the version digits in file names with a plugin bundled in
 * the assets folder of the same name. It then either reports the stored file or copies the asset
 * into that folder. A download path can fetch a fixed-version APK instead, and its result arrives
 * through the downloader's status callbacks. The reading methods build a path under an
 * external-or-internal directory and return the file's lines as a list.
 */
package com.melsatix.ad.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作工具类
 * <p/>
 * 管理文件路径
 * <p/>
 * 管理插件版本
 */
public class KsyunFileUtils {

    private final static String TAG = "KsyunFileUtils";

    /**
     * the cache folder name of ks3 plugin apk
     */
    private static final String FOLDER = "kscplugin";


    /**
     * ks3 plugin apk name suffix
     */
    private static final String SUFFIX = ".apk";


    /**
     * ks3 plugin apk name prefix
     */
    private final static String PREFIX = "ksc_plugin";


    /**
     * file stream operation buffer size
     */
    private static final int BUF_SIZE = 8192;

    /**
     * the url prefix of downloading official ks3 apk, completed by the sdk version
     */
    public static final String KS3_APK_DOWNLOAD_URL_PREFIX = "https://ks3-cn-beijing.ksyun.com/rewardvideo/onlineplugin/ksc_plugin_v";
    /**
     * Sub folder and file names for the data files read below; each full path is the base
     * directory, a separator, then the file name.
     */
    private static final String STATIS_FOLDER = "statis_folder";
    private static final String DEVICE_INFO = "device_info.txt";
    private static final String STATIS_INFO = "statis_info.txt";
    private static final String AUTO_CACHE_INFO = "auto_cache_info.txt";

    /**
     * get base cache path
     *
     * @param folder which sub folder to create
     * @return sdcard cache path of aplication
     */
    private static String getBaseCacheDir(Context context, String folder) {

        // An empty result makes callers' paths start at the separator, e.g. "/device_info.txt",
        // which readDataFromFile then fails to open and answers with an empty list.
        if (null == context) {
            Log.e(TAG, "getBaseCacheDir: context is null");
            return "";
        }

        String cacheDir;

        // Internal storage is chosen only when external storage is both unmounted and removable;
        // every other case takes the external branch.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            cacheDir = context.getFilesDir()
                    .getPath() + File.separator + folder;
        } else {

            try {

                // getExternalFilesDir may return null when external storage is unavailable, so the
                // path under the external storage root is used instead; the call is repeated on
                // the next branch, so both calls must agree.
                if (null == context.getExternalFilesDir(folder)) {
                    cacheDir = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + File.separator + folder;
                } else {
                    cacheDir = context.getExternalFilesDir(folder)
                            .getPath();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the external lookup falls back to the same root-based path;
                // this path is only built here, not created.
                cacheDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + folder;
            }

        }

        Log.d(TAG, "getBaseCacheDir: " + cacheDir);
        return cacheDir;
    }


    /**
     * The plugin folder always sits under getFilesDir, whatever the external storage state, e.g.
     * "<filesDir>/kscplugin", so plugin paths never depend on getBaseCacheDir.
     */
    private static String getPluginCacheDir(Context context) {
        if (null == context) {
            Log.e(TAG, "getPluginCacheDir: context is null");
            return "";
        }
        return context.getFilesDir().getPath() + File.separator + FOLDER;
    }

    /**
     * Creates the folder if it is missing, ignoring mkdir's result, and returns e.g.
     * ".../kscplugin/ksc_plugin_v410.apk" whether or not that file exists yet.
     */
    private static String getPluginCachePath(Context context, String pluginName) {
        File file = new File(getPluginCacheDir(context));
        if (!file.exists()) {
            file.mkdir();
        }

        return file.getAbsolutePath() + File.separator + pluginName;
    }


    /**
     * 文件操作回调接口
     */
    public interface FileOperationListener {


        /**
         * Receives the absolute path of the chosen plugin APK inside the private plugin folder.
         */
        void onFileOperateSuccess(String pluginPath);

        /**
         * Receives one of the error code and message pairs from KsyunSdkConstants, e.g. 1014 with
         * its assets message.
         */
        void onFileOperateFailure(int errorCode, String msg);

    }


    /**
     * Ks3 plugin file fetch
     * <p/>
     * 1、firstly check if is there exist ks3 plugin file in private folder
     * 2A、if it exists and the assets dir holds a newer plugin, copy the assets plugin to the private folder
     * 2B、if it exists otherwise, use the former plugin file
     * 3、if not, copy the assets plugin to the private folder, or fail when the assets dir holds no plugin
     * <p/>
     * so the final result is, the plugin path is always in the private folder
     *
     * @param context              context
     * @param fileOperationListener operation listener
     * @param needDownload         passed on when copying the assets plugin, otherwise unused
     */
    public static void fetchPlugin(Context context, FileOperationListener fileOperationListener, boolean needDownload) {

        //the build type is fixed at compile time; in debug builds the private folder is not checked
        if (KsyunSdkConstants.BUILD_TYPE_RELEASE.equals(KsyunSdkConstants.BUILD_TYPE_DEBUG)) {
            useAssetsApkOrNetwork(context, fileOperationListener, false);
        } else {
            // The folder is created if absent, so on a first run the listing below is empty and
            // control goes to the assets plugin.
            File privateFolder = new File(getPluginCacheDir(context));

            if (!privateFolder.exists()) {
                boolean created = privateFolder.mkdir();
                Log.d(TAG, "fetchPlugin: 创建插件文件夹" + created);
            }

            // listFiles returns null when the path is not a directory or cannot be read; null is
            // handled the same as an empty folder.
            File[] fileList = privateFolder.listFiles();

            if (null == fileList || fileList.length <= 0) {
                //说明Application的插件目录下是空的
                useAssetsApkOrNetwork(context, fileOperationListener, false);
            } else {

                File pluginFile = null;

                //从后往前查找第一个插件文件
                for (int i = fileList.length - 1; i >= 0; i--) {
                    Log.d(TAG, "fetchPlugin: " + fileList[i].getName());
                    // The name test is by substring only: any name holding both "ksc_plugin" and
                    // ".apk" matches. File.listFiles gives no order guarantee, so when several
                    // match, which one wins depends on the listing.
                    if (fileList[i].getName().contains("ksc_plugin") && fileList[i].getName().contains(".apk")) {
                        pluginFile = fileList[i];
                        break;
                    }
                }


                if (null != pluginFile) {

                    String assetsFileName = getAssetPluginName(context);

                    if (!TextUtils.isEmpty(assetsFileName)) {

                        //验证版本
                        int assetsPluginVer = getPluginVersion(assetsFileName);
                        // Worked example: "ksc_plugin_v410.apk" gives 410 and
                        // "ksc_plugin_v420.apk" gives 420, so an asset at 420 replaces a stored
                        // file at 410.
                        int pluginVer = getPluginVersion(pluginFile.getName());

                        Log.d(TAG, "assets plugin version=" + assetsPluginVer);
                        Log.d(TAG, "plugin version=" + pluginVer);

                        // Strictly greater: equal versions keep the stored copy, so the asset is
                        // not copied again on each call.
                        if (assetsPluginVer > pluginVer) {
                            Log.d(TAG, "使用assets中的插件");
                            copyAssetsFileToDest(context, fileOperationListener, needDownload);
                        } else {
                            Log.d(TAG, "使用私有目录中的插件");
                            fileOperationListener.onFileOperateSuccess(pluginFile.getAbsolutePath());
                        }


                    } else {
                        // With no plugin in assets, the stored file is reported without any
                        // version check.
                        Log.d(TAG, "Assets不存在，但插件缓存目录存在，使用私有目录中的插件");
                        fileOperationListener.onFileOperateSuccess(pluginFile.getAbsolutePath());
                    }


                } else {

                    Log.e(TAG, "can not find plugin from private folder");

                    // needDownload is false here, so an empty assets folder ends in failure 1014
                    // rather than a download.
                    useAssetsApkOrNetwork(context, fileOperationListener, false);
                }

            }


        }


    }


    /**
     * 从Assets中拷贝插件初始化 or 远程请求下载插件
     *
     * @param context              应用环境
     * @param fileOperationListener 成功失败回调
     * @param needDownload 是否需要远程下载
     */
    private static void useAssetsApkOrNetwork(Context context, FileOperationListener fileOperationListener, boolean needDownload) {

        // The asset listing is done here and again inside copyAssetsFileToDest, which re-checks
        // and reports the same 1014 failure itself.
        boolean isEmpty = isAssetsPluginApkEmpty(context);
        if (isEmpty) {
            //如果assets目录下没有插件apk
            Log.i(TAG, "Assets目录下，不存在插件apk");

            // Only with needDownload true does a missing asset lead to a remote download;
            // otherwise the failure is reported at once.
            if (needDownload) {
                downloadRemotePluginApk(context, fileOperationListener);
            } else {
                fileOperationListener.onFileOperateFailure(KsyunSdkConstants.ERR_CODE_SDK_NOT_FIND_FILE_IN_ASSETS, KsyunSdkConstants.ERR_MSG_SDK_NOT_FIND_FILE_IN_ASSETS);
            }
        } else {
            Log.i(TAG, "Assets目录下，存在插件apk");
            copyAssetsFileToDest(context, fileOperationListener, needDownload);
        }
    }


    /**
     * 判断Assets目录下插件apk文件是否为空
     *
     * @param context 应用环境
     * @return assets目录中的插件是否为空
     */
    private static boolean isAssetsPluginApkEmpty(Context context) {
        String assetsPluginFile = getAssetPluginName(context);


        return TextUtils.isEmpty(assetsPluginFile);
    }


    /**
     * 从远程服务器下载插件
     *
     * @param context              应用环境
     * @param fileOperationListener 成功失败回调
     */
    private static void downloadRemotePluginApk(Context context, final FileOperationListener fileOperationListener) {

        // Both the file name and the URL are derived from the same hard-coded version string, so
        // the downloaded file carries the digits that getPluginVersion reads later.
        final String apkFileName = getCurrentPluginApkName(); //ksc_plugin_v410.apk
        final String localPluginPath = getPluginCachePath(context, apkFileName);

        final String remoteApkPath = getCurrentPluginDownloadUrl();

        // If either the local path or the URL is empty, failure 1015 is reported and nothing is
        // downloaded.
        if (!TextUtils.isEmpty(localPluginPath) && !TextUtils.isEmpty(remoteApkPath)) {
            File localPlugin = new File(localPluginPath);
            // A file of this name counts as done and is reported without downloading again.
            if (localPlugin.exists()) {
                Log.d(TAG, "同名插件文件，在私有目录已存在，不再下载");
                fileOperationListener.onFileOperateSuccess(localPluginPath);
            } else {


                // The downloader writes to localPluginPath. Only onDownloadSuccessful and
                // onDownloadFailed reach the listener; the pending, running, progress and pause
                // callbacks only log or do nothing.
                KsyunFileDownloader.getInstance()
                        .downloadPlugin(context, remoteApkPath, apkFileName, localPluginPath, new KsyunFileDownloadStatus() {
                            @Override
                            public void onDownloadPending() {

                            }

                            @Override
                            public void onDownloadRunning() {
                                Log.i(TAG, "下载远程插件apk开始");
                            }

                            @Override
                            public void downloadProgress(int progress) {

                            }

                            @Override
                            public void onDownloadPause() {
                                Log.i(TAG, " 下载远程插件apk暂停 ");

                            }

                            @Override
                            public void onDownloadSuccessful() {

                                Log.i(TAG, "下载远程插件apk完成");
                                fileOperationListener.onFileOperateSuccess(localPluginPath);

                            }

                            @Override
                            public void onDownloadFailed() {
                                Log.e(TAG, "下载远程插件apk失败");
                                fileOperationListener.onFileOperateFailure(KsyunSdkConstants.ERR_CODE_SDK_NOT_FIND_DOWNLOAD_PLUGIN_ERROR, KsyunSdkConstants.ERR_MSG_SDK_NOT_FIND_DOWNLOAD_PLUGIN_ERROR);
                            }
                        });


            }
        } else {
            fileOperationListener.onFileOperateFailure(KsyunSdkConstants.ERR_CODE_SDK_FILE_IO_EXCEPTION, KsyunSdkConstants.ERR_MSG_SDK_FILE_IO_EXCEPTION);
        }

    }


    /**
     * 返回当前sdk使用的插件apk名字
     *
     * @return 插件名字
     */
    private static String getCurrentPluginApkName() {
        // replaceAll applies to the literal before concatenation: "4.1.0" becomes "410", giving
        // "ksc_plugin_v410.apk".
        return PREFIX + "_v" + "4.1.0"
                .replaceAll("\\.", "") + SUFFIX;
    }

    private static String getCurrentPluginDownloadUrl() {
        // Uses the same digits as the APK name, giving the prefix + "410" + ".apk"; the two
        // methods must change together so that the download matches the local name.
        String replaceSdkVer = "4.1.0"
                .replaceAll("\\.", "");

        return KS3_APK_DOWNLOAD_URL_PREFIX + replaceSdkVer + ".apk";
    }


    /**
     * fetch the plugin version eg:211
     *
     * @param apkName plugin apk name
     * @return the three digits following the last "_v", or 0 if they are not a number
     */
    private static int getPluginVersion(String apkName) {

        int version = 0;

        try {
            // Trace: in "ksc_plugin_v410.apk", "_v" is found at index 10, so startIndex is 12 and
            // the substring (12, 15) is "410".
            int startIndex = apkName.lastIndexOf("_v") + 2;
            // Exactly three characters are read, so "ksc_plugin_v99.apk" yields "99." and the
            // NumberFormatException below leaves 0.
            version = Integer.valueOf(apkName.substring(startIndex, startIndex + 3));
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }


        return version;

    }


    /**
     * 由插件path获取packageInfo
     *
     * @param context    应用环境
     * @param pluginPath 插件路径
     * @return 对应的插件PackageInfo
     */
    private static PackageInfo getPluginPackageInfo(Context context, String pluginPath) {


        // getPackageArchiveInfo parses the APK file at this path and asks for its activities and
        // services; the string passes through Uri.parse and toString before use.
        PackageManager packageManager = context.getPackageManager();
        Uri uri = Uri.parse(pluginPath);
        return packageManager.getPackageArchiveInfo(uri.toString(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
    }

    /**
     * 遍历assets目录下，插件的名字
     *
     * @param context 应用环境
     * @return 插件名字
     */
    private static String getAssetPluginName(Context context) {

        String result = "";
        try {
            AssetManager assetManager = context.getAssets();
            // Asset paths are relative to the assets root, so this lists the entries of
            // assets/kscplugin.
            String[] fileList = assetManager.list(FOLDER);
            for (String fileName : fileList) {
                Log.d(TAG, "getAssetPluginName: " + fileName);
                // There is no break, so the last matching name in the listing is kept.
                if (fileName.contains("ksc_plugin") && fileName.contains(".apk")) {
                    result = fileName;
                }
            }
            // Returns "" when nothing matches; callers test the result with TextUtils.isEmpty.
            return result;

        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
    }


    /**
     * copy assets目录中的文件插件到私有目录
     *
     * @param context               应用环境
     * @param fileOperationListener 成功失败回调
     * @param needDownload          未使用
     */
    private static void copyAssetsFileToDest(Context context, FileOperationListener fileOperationListener, boolean needDownload) {

        OutputStream os = null;
        BufferedInputStream bis = null;
        String destPath = null;
        try {


            Log.d(TAG, "copy assets 中的插件到指定目录");
            String assetPluginName = getAssetPluginName(context);
            if (TextUtils.isEmpty(assetPluginName)) {
                Log.e(TAG, "can not find plugin from assets");
                fileOperationListener.onFileOperateFailure(KsyunSdkConstants.ERR_CODE_SDK_NOT_FIND_FILE_IN_ASSETS, KsyunSdkConstants.ERR_MSG_SDK_NOT_FIND_FILE_IN_ASSETS);
                return;
            }

            // The copy keeps the asset's file name, so its version digits carry into the private
            // folder for the next comparison; FileOutputStream overwrites a file of the same name.
            destPath = getPluginCachePath(context, assetPluginName);
            Log.d(TAG, "destPath: " + destPath);

            //assets目录下的文件路径
            String assetsFilePath = FOLDER + File.separator + assetPluginName;
            // The asset is opened by a relative path such as "kscplugin/ksc_plugin_v410.apk".
            Log.d(TAG, "copyAssetsFileToDest: " + assetsFilePath);
            bis = new BufferedInputStream(context.getAssets()
                    .open(assetsFilePath));
            os = new BufferedOutputStream(new FileOutputStream(destPath));

            byte[] bytes = new byte[BUF_SIZE];
            int c = 0;
            // read returns -1 at end of stream; since the buffer length is positive, the loop
            // stops there.
            while ((c = bis.read(bytes, 0, BUF_SIZE)) > 0) {
                os.write(bytes, 0, c);
            }

            // Closing the output flushes the buffer, so the listener gets the path only once the
            // whole file is on disk.
            os.close();
            bis.close();
            fileOperationListener.onFileOperateSuccess(destPath);

        } catch (IOException e) {

            // The success path closes the streams only after a full copy, so they are closed here
            // on an IOException, and a partly written copy is deleted.
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e1) {
                    Log.e(TAG, "error in close stream", e1);
                    e1.printStackTrace();
                }
                // destPath is set before os is opened, so it is non-null whenever os is.
                new File(destPath).delete();
            }

            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e1) {
                    Log.e(TAG, "error in close stream", e1);
                    e1.printStackTrace();
                }
            }

            // Any IOException from opening, reading or writing is reported with the single code
            // 1015.
            fileOperationListener.onFileOperateFailure(KsyunSdkConstants.ERR_CODE_SDK_FILE_IO_EXCEPTION, KsyunSdkConstants.ERR_MSG_SDK_FILE_IO_EXCEPTION);
            e.printStackTrace();
        }

    }


    /**
     * Reads e.g. "<base>/statis_folder/device_info.txt" line by line; a missing file gives an
     * empty list.
     */
    public static List<String> getDeviceInfoData(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseCacheDir(context, STATIS_FOLDER));
        sb.append(File.separator);
        sb.append(DEVICE_INFO);
        String deviceInfoFile = sb.toString();
        return readDataFromFile(deviceInfoFile);
    }

    public static List<String> getStatisInfoData(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseCacheDir(context, STATIS_FOLDER));
        sb.append(File.separator);
        sb.append(STATIS_INFO);
        String statisInfoFile = sb.toString();
        return readDataFromFile(statisInfoFile);
    }

    /**
     * Returns the file's lines in the same way as the two methods above, or an empty list when the
     * file is absent.
     */
    public static List<String> getAutoCacheInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseCacheDir(context, AUTO_CACHE_INFO));
        sb.append(File.separator);
        sb.append(AUTO_CACHE_INFO);
        String autoCacheInfoFile = sb.toString();
        return readDataFromFile(autoCacheInfoFile);
    }

    /**
     * Lines come without terminators. On an IOException the lines read so far are kept, and a null
     * name makes new File throw a NullPointerException, which is caught, so the result is an empty
     * list; the result is never null.
     */
    public static List<String> readDataFromFile(String fileName) {
        List<String> dataInfo = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));

            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                dataInfo.add(tempString);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        finally {
            // The reader may already be closed by the normal path; closing a Closeable twice has
            // no further effect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return dataInfo;
    }

}
