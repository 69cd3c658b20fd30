/*
 * Tests the Android components the SDK uses to host the plugin, as well as its file and download
 * helpers. The service and activity tests first run a real init so the plugin is loaded. They then
 * build AdProxyService, AdProxyActivity or AdPermissionProxyActivity and check two things: every
 * lifecycle and input call reaches the plugin class, as seen in the PluginService and
 * KsyunAdActivity logs, and the hosted activity gets its resources and assets from
 * KsyunPluginManager. The remaining tests call KsyunPluginManager, KsyunFileUtils and
 * KsyunFileDownloader directly.
 */
package com.melsatix.ad.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatix.ad.plugin.KsyunAdActivity;
import com.melsatix.ad.sdk.plugin.KsyunPluginManager;
import com.melsatix.ad.sdk.service.AdProxyService;
import com.melsatix.ad.sdk.ui.AdPermissionProxyActivity;
import com.melsatix.ad.sdk.ui.AdProxyActivity;
import com.melsatix.ad.sdk.util.KsyunFileDownloader;
import com.melsatix.ad.sdk.util.KsyunFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProxyComponentsTest {
    /**
     * One key-down event is reused for every onKeyDown call; the 24 in the logs is
     * KEYCODE_VOLUME_UP.
     */
    private static final KeyEvent VOLUME_UP = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
    private final KsyunAdSdk sdk = KsyunAdSdk.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() throws Exception {
        HostActivity.reset();
    }

    /**
     * Returns the service intent that init requested, so a test can start AdProxyService with it.
     */
    private Intent init() throws InterruptedException {
        sdk.init(Robolectric.buildActivity(HostActivity.class).setup().get(), "app", rec);
        assertEquals("onSuccess {KeyAdSlots=[]}", rec.next());
        return HostActivity.nextStartedService();
    }

    @Test
    public void adProxyServiceHostsThePluginService() throws Exception {
        // With no init and a null intent, onStartCommand returns 0. It writes no PluginService
        // line, because all three expected lines come from the second service.
        assertEquals(0, Robolectric.buildService(AdProxyService.class).create().get().onStartCommand(null, 0, 1));
        Intent started = init();
        ServiceController<AdProxyService> service = Robolectric.buildService(AdProxyService.class, started).create();
        // With the intent from init, the call returns START_STICKY.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(started, 0, 1));
        service.destroy();
        assertEquals(Arrays.asList("onCreate in AdProxyService", "onStartCommand", "onDestroy"), HostActivity.logs("PluginService", 3));
    }

    @Test
    public void adProxyActivityHostsThePluginActivityShownByShowAd() throws Exception {
        init();
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        sdk.setAdListener(rec);
        sdk.setRewardVideoAdListener(rec);
        sdk.loadAd("slot", new Recorder());
        sdk.showAd(host, "slot");
        ActivityController<AdProxyActivity> controller =
                Robolectric.buildActivity(AdProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AdProxyActivity proxy = controller.get();
        KsyunPluginManager manager = KsyunPluginManager.getInstance(app);
        // assertSame shows the proxy returns the manager's own plugin resources and asset manager
        // rather than the app's.
        assertSame(manager.getPluginResource(), proxy.getResources());
        assertSame(manager.getAssetManager(), proxy.getAssets());
        ImageView image = (ImageView) ((ViewGroup) proxy.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // The click gives onADClick. The remaining ad callbacks arrive by the final destroy, in
        // the order the last assertion lists.
        image.performClick();
        controller.pause().stop().restart().resume();
        proxy.onConfigurationChanged(new Configuration());
        proxy.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME_UP);
        proxy.onRequestPermissionsResult(7, new String[0], new int[0]);
        // Back leaves no plugin log line and does not finish the activity.
        proxy.onBackPressed();
        assertFalse(proxy.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onConfigurationChanged", "onKeyDown 24", "onRequestPermissionsResult 7", "onPause", "onStop", "onDestroy"),
                HostActivity.logs("KsyunAdActivity", 14));
        assertEquals(Arrays.asList("onShowSuccess slot", "onADClick slot", "onADComplete slot", "onADClose slot", "onAdAwardSuccess slot"),
                Arrays.asList(rec.calls.toArray()));
    }

    @Test
    public void adPermissionProxyActivityHostsThePluginActivityAndSwallowsItsFailures() throws Exception {
        init();
        // Built directly from an intent naming the plugin class, with no showAd.
        Intent intent = new Intent(app, AdPermissionProxyActivity.class).putExtra(AdPermissionProxyActivity.KEY_PLUGIN_CLASS_NAME, KsyunAdActivity.class.getName());
        ActivityController<AdPermissionProxyActivity> controller = Robolectric.buildActivity(AdPermissionProxyActivity.class, intent).setup();
        AdPermissionProxyActivity permission = controller.get();
        assertSame(KsyunPluginManager.getInstance(app).getPluginResource(), permission.getResources());
        permission.onConfigurationChanged(new Configuration());
        // The hosted plugin activity's onKeyDown result comes back as false here.
        assertFalse(permission.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME_UP));
        permission.onRequestPermissionsResult(3, new String[0], new int[0]);
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onConfigurationChanged", "onKeyDown 24",
                "onRequestPermissionsResult 3", "onPause", "onStop", "onDestroy"), HostActivity.logs("KsyunAdActivity", 9));

        // With a class name the plugin lacks, the activity still builds and nothing throws:
        // onKeyDown returns false and back does not finish it.
        intent.putExtra(AdPermissionProxyActivity.KEY_PLUGIN_CLASS_NAME, "com.melsatix.ad.plugin.Missing");
        permission = Robolectric.buildActivity(AdPermissionProxyActivity.class, intent).setup().get();
        assertFalse(permission.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, VOLUME_UP));
        permission.onBackPressed();
        assertFalse(permission.isFinishing());
    }

    @Test
    public void pluginDrawableComesFromThePluginMipmaps() {
        KsyunPluginManager manager = KsyunPluginManager.getInstance(app);
        // Once the plugin is loaded, a name from its mipmaps gives a BitmapDrawable and an unknown
        // name gives null.
        manager.loadPlugin(app, null, true);
        assertTrue(manager.getPluginDrawable("ksyun_ad_image") instanceof BitmapDrawable);
        assertNull(manager.getPluginDrawable("missing"));
    }

    @Test
    public void fileReadersGiveTheLinesOfTheCacheFiles() throws Exception {
        // Each reader reads its own file under the external files dir and returns one item per
        // line; the trailing newline adds no empty item. The auto cache file sits in a folder of
        // the same name.
        Files.write(new File(app.getExternalFilesDir("statis_folder"), "device_info.txt").toPath(), "a\nb\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(app.getExternalFilesDir("statis_folder"), "statis_info.txt").toPath(), "c".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(app.getExternalFilesDir("auto_cache_info.txt"), "auto_cache_info.txt").toPath(), "d".getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("a", "b"), KsyunFileUtils.getDeviceInfoData(app));
        assertEquals(Collections.singletonList("c"), KsyunFileUtils.getStatisInfoData(app));
        assertEquals(Collections.singletonList("d"), KsyunFileUtils.getAutoCacheInfo(app));
        // A missing file gives an empty list rather than an exception.
        assertEquals(Collections.emptyList(), KsyunFileUtils.readDataFromFile(new File(app.getFilesDir(), "missing.txt").getPath()));
    }

    @Test
    public void downloaderReportsTheDownloadManagerStates() throws Exception {
        File dest = new File(app.getFilesDir(), "ksc_plugin_v410.apk");
        // The request goes to DownloadManager with dest as its file destination.
        KsyunFileDownloader.getInstance().downloadPlugin(app, "http://localhost/ksc_plugin_v410.apk", dest.getName(), dest.getPath(), rec);
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        ShadowDownloadManager.ShadowRequest download = shadowOf(request);
        assertEquals(Uri.fromFile(dest), download.getDestination());
        // Progress is reported as a percentage of this total: 0 bytes gives 0, 512 gives 25 and
        // 2048 gives 100, as the expected list shows.
        download.setTotalSize(2048);
        long[] bytes = {0, 512, 512, 512, 2048};
        int[] states = {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED,
                DownloadManager.STATUS_FAILED, DownloadManager.STATUS_SUCCESSFUL};
        for (int i = 0; i < states.length; i++) {
            download.setBytesSoFar(bytes[i]);
            download.setStatus(states[i]);
            // Broadcasts carrying id 9 and id 0 are both handled; each one reports progress and
            // then the current status.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, i < 4 ? 9L : 0L));
            // Idling the main looper delivers the broadcast to the receiver before the next status
            // is set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further broadcast with no id adds no call, so the list ends at onDownloadSuccessful.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("downloadProgress 0", "onDownloadPending", "downloadProgress 25", "onDownloadRunning",
                "downloadProgress 25", "onDownloadPause", "downloadProgress 25", "onDownloadFailed", "downloadProgress 100",
                "onDownloadSuccessful"), Arrays.asList(rec.calls.toArray()));

        Recorder existing = new Recorder();
        // When the destination file already exists, downloadPlugin reports success at once and
        // queues no second request.
        assertTrue(dest.createNewFile());
        KsyunFileDownloader.getInstance().downloadPlugin(app, "http://localhost/ksc_plugin_v410.apk", dest.getName(), dest.getPath(), existing);
        assertEquals(Collections.singletonList("onDownloadSuccessful"), Arrays.asList(existing.calls.toArray()));
        assertNull(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(1));
    }
}
