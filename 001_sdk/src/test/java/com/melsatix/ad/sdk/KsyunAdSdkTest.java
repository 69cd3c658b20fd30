/*
 * Tests the public KsyunAdSdk facade end to end against the plugin in the test assets. Each test
 * starts from HostActivity.reset and a fresh HostActivity, then calls init, load, show and
 * listener methods. It checks the codes delivered to a Recorder, the service and activity intents
 * the SDK starts, and the calls the plugin proxy logs under KsyunAdSdkProxy. The private init
 * helper is the common precondition for tests that need a loaded plugin. Some tests set
 * HostActivity.hidePlugin or fetchGate to reach the missing-plugin and in-progress paths.
 */
package com.melsatix.ad.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.melsatix.ad.plugin.KsyunAdActivity;
import com.melsatix.ad.sdk.plugin.KsyunPluginManager;
import com.melsatix.ad.sdk.service.AdProxyService;
import com.melsatix.ad.sdk.ui.AdProxyActivity;
import com.melsatix.ad.sdk.util.KsyunFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import dalvik.system.DexClassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KsyunAdSdkTest {
    /**
     * Init success text with an empty slot list, since nothing has been loaded before the first
     * init after a reset.
     */
    private static final String SLOTS = "onSuccess {KeyAdSlots=[]}";
    private final KsyunAdSdk sdk = KsyunAdSdk.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder rec = new Recorder();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // SDK and plugin singletons survive from one test to the next, so they are cleared before
        // each one.
        HostActivity.reset();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private void init() throws InterruptedException {
        sdk.init(activity, "app", rec);
        assertEquals(SLOTS, rec.next());
        // Removing the started service from the queue means later peeks see only services started
        // after init.
        assertNotNull(HostActivity.nextStartedService());
    }

    @Test
    public void initRejectsMissingActivityOrAppId() {
        sdk.init(null, "app", rec);
        sdk.init(activity, "", rec);
        // A null activity and an empty app id each fail with 1000 before the method returns, so
        // the queue can be read directly with no waiting.
        assertEquals(Arrays.asList("onFailure 1000", "onFailure 1000"), Arrays.asList(rec.calls.toArray()));
    }

    @Test
    public void everyInitOverloadReportsAdSlotsAndStartsTheService() throws Exception {
        KsyunAdSdkConfig config = new KsyunAdSdkConfig();
        for (int overload = 0; overload < 4; overload++) {
            // Each overload needs a fresh SDK; otherwise the second init would be answered as a
            // repeat.
            sdk.resetSdk(app);
            if (overload == 0) sdk.init(activity, "app", rec);
            if (overload == 1) sdk.init(activity, "app", "channel", rec);
            if (overload == 2) sdk.init(activity, "app", config, rec);
            if (overload == 3) sdk.init(activity, "app", "channel", config, rec);
            assertEquals(SLOTS, rec.next());
            assertEquals(AdProxyService.class.getName(), HostActivity.nextStartedService().getComponent().getClassName());
        }
        // The proxy logs the app id, the channel (empty when none is given) and the config map.
        // resetSdk adds removeAllListener between inits and none follows the last, which gives 7
        // lines.
        assertEquals(Arrays.asList("init app  {}", "removeAllListener", "init app channel {}", "removeAllListener",
                "init app  {}", "removeAllListener", "init app channel {}"), HostActivity.logs("KsyunAdSdkProxy", 7));
    }

    @Test
    public void configSettersReachThePluginInit() throws Exception {
        KsyunAdSdkConfig config = new KsyunAdSdkConfig();
        config.setShowCloseBtnOfRewardVideo(false);
        config.setCloseBtnComingTimeOfRewardVideo(7);
        config.setSdkEnvironment(KsyunAdSdkConfig.TEST_ENV);
        config.setEnabeSdkRequestPermission(true);
        config.setKeyCloseSdkMobileNetworkLoad(true);
        config.setUserGender(KsyunAdSdkConfig.FEMALE);
        config.setUserBirthDay(20000101);
        config.setUserKeyWords(Arrays.asList("a", "b"));
        // Calling setUserKeyWords again with an empty list leaves the earlier list in place, as
        // the check for keyUserKeyWords=[a, b] shows.
        config.setUserKeyWords(Arrays.<String>asList());
        config.setSingleConfig("custom", "x");
        sdk.init(activity, "app", "channel", config, rec);
        assertEquals(SLOTS, rec.next());
        // The first proxy line is the init call, and its text includes each config entry checked
        // below.
        String init = HostActivity.logs("KsyunAdSdkProxy", 1).get(0);
        for (String entry : new String[]{"KeyIsShowClose=false", "KeyCloseComingTime=7", "KeySdkEnv=1",
                "KeyEnableSdkRequestPermission=true", "KeyCloseSdkMobileNetworkLoad=true", "keyUserGender=2",
                "keyUserBirthDay=20000101", "keyUserKeyWords=[a, b]", "custom=x"}) {
            assertTrue(init, init.contains(entry));
        }
    }

    @Test
    public void initInProgressIsSilentAndARepeatReports1013WithoutASecondService() throws Exception {
        // Holding the asset lookup keeps the first init in progress while the second call is made.
        HostActivity.fetchGate = new CountDownLatch(1);
        Recorder second = new Recorder();
        sdk.init(activity, "app", rec);
        // Made while the first init waits at the gate; the test expects this call to give no
        // callback at all.
        sdk.init(activity, "app", second);
        HostActivity.fetchGate.countDown();
        // Once the gate opens, the helper sees the first init's success and its single service
        // start.
        init();
        sdk.init(activity, "app", second);
        // second receives exactly one call, the 1013 for the repeat init, and no further service
        // is started.
        sdk.initSplashAd(activity, null, "splash", 1000, true, second);
        assertEquals("onFailure 1013", second.next());
        assertNull(second.calls.poll());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void missingAssetsPluginReports1014AndInitWorksOnceItIsThere() throws Exception {
        // With the assets hidden, the fetch finds no plugin and init fails with 1014. Clearing the
        // flag lets the next init succeed, so the failure leaves nothing behind.
        HostActivity.hidePlugin = true;
        sdk.init(activity, "app", rec);
        assertEquals("onFailure 1014", rec.next());
        HostActivity.hidePlugin = false;
        init();
    }

    @Test
    public void pluginWithoutProxyReports1001AndInitWorksAgain() throws Exception {
        Field loader = KsyunPluginManager.class.getDeclaredField("mPluginClassLoader");
        loader.setAccessible(true);
        // The manager is given a class loader over none.apk, so the proxy class is not found and
        // init reports 1001. Setting the field back to null lets init load the plugin again.
        loader.set(KsyunPluginManager.getInstance(app), new DexClassLoader("none.apk", null, null, ClassLoader.getPlatformClassLoader()));
        sdk.init(activity, "app", rec);
        assertEquals("onFailure 1001", rec.next());
        loader.set(KsyunPluginManager.getInstance(app), null);
        init();
    }

    @Test
    public void fetchPluginUsesThePrivateFolderUnlessTheAssetsPluginIsNewer() throws Exception {
        // The private copy sits in files/kscplugin under a versioned name, and this test treats
        // v410 as the version of the assets plugin.
        File folder = new File(app.getFilesDir(), "kscplugin");
        File current = new File(folder, "ksc_plugin_v410.apk");
        HostActivity.fetchGate = new CountDownLatch(1);
        Thread fetch = new Thread(() -> KsyunFileUtils.fetchPlugin(activity.getApplicationContext(), rec, true));
        fetch.start();
        // Waits until the fetch thread blocks on fetchGate inside getAssets, or ends, so the
        // folder can be changed during the fetch.
        while (fetch.getState() != Thread.State.WAITING && fetch.isAlive()) {
            Thread.sleep(10);
        }
        // the private folder is listed; the copy then meets a full disk
        Files.createSymbolicLink(current.toPath(), Paths.get("/dev/full"));
        // Releasing the gate lets the copy write through the link to /dev/full. The write fails,
        // init reports 1015, and neither the file nor the link remains.
        HostActivity.fetchGate.countDown();
        assertEquals("onFileOperateFailure 1015", rec.next());
        assertFalse(Files.exists(current.toPath(), LinkOption.NOFOLLOW_LINKS));

        // With the folder empty, the assets plugin is copied in, so the file is not empty.
        KsyunFileUtils.fetchPlugin(app, rec, true);
        assertEquals("onFileOperateSuccess " + current, rec.next());
        assertTrue(current.length() > 0);

        // A 7-byte private file with the same version is kept as it is: its length is still 7
        // after the fetch.
        Files.write(current.toPath(), "private".getBytes(StandardCharsets.UTF_8));
        KsyunFileUtils.fetchPlugin(app, rec, true);
        assertEquals("onFileOperateSuccess " + current, rec.next());
        assertEquals(7, current.length());

        // After the rename the private plugin is v409, older than the assets one, so the fetch
        // copies the assets plugin to the v410 name, which is longer than 7 bytes.
        assertTrue(current.renameTo(new File(folder, "ksc_plugin_v409.apk")));
        KsyunFileUtils.fetchPlugin(app, rec, true);
        assertEquals("onFileOperateSuccess " + current, rec.next());
        assertTrue(current.length() > 7);

        // With the assets hidden and v410 deleted, the only private file left, v409, is the one
        // reported.
        HostActivity.hidePlugin = true;
        assertTrue(current.delete());
        KsyunFileUtils.fetchPlugin(activity.getApplicationContext(), rec, true);
        assertEquals("onFileOperateSuccess " + new File(folder, "ksc_plugin_v409.apk"), rec.next());
    }

    @Test
    public void loadAdWithAndWithoutSlotId() throws Exception {
        // Before init, these two calls give a single callback, 1002, and nothing else.
        sdk.loadAd(rec);
        sdk.loadAd("slot", rec);
        assertEquals("onAdInfoFailed 1002", rec.next());
        assertNull(rec.calls.poll());
        init();
        sdk.loadAd("slot", rec);
        // The load without a slot uses the auto-cached slot set just before, so its onAdLoaded
        // names auto.
        sdk.setAutoCachedAdSlot("auto");
        sdk.loadAd(rec);
        assertEquals(Arrays.asList("onAdInfoSuccess", "onAdLoaded slot", "onAdInfoSuccess", "onAdLoaded auto"),
                Arrays.asList(rec.calls.toArray()));
    }

    @Test
    public void hasAdAndShowAdThroughTheProxyActivity() throws Exception {
        // hasAd is false before init, for an empty id, and for a slot that has not been loaded.
        assertFalse(sdk.hasAd("slot2"));
        init();
        assertFalse(sdk.hasAd(""));
        assertFalse(sdk.hasAd("slot2"));
        sdk.loadAd("slot2", new Recorder());
        assertTrue(sdk.hasAd("slot2"));
        sdk.setAdListener(rec);
        sdk.showAd(activity, "slot2");
        // A slot that was never loaded fails with 1006. The activity started for slot2 names
        // KsyunAdActivity as the plugin class to host.
        sdk.showAd(activity, "other");
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AdProxyActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(KsyunAdActivity.class.getName(), shown.getStringExtra(AdProxyActivity.KEY_PLUGIN_CLASS_NAME));
        assertEquals(Arrays.asList("onShowSuccess slot2", "onShowFailed other 1006"), Arrays.asList(rec.calls.toArray()));
    }

    @Test
    public void splashAdComesFromThePluginAndAFailedLoadReachesItsListener() throws Exception {
        HostActivity.hidePlugin = true;
        // With hidden assets, initSplashAd returns null and reports 1014 with the slot to the
        // listener it was given. Once the assets are back it returns an object and starts the
        // service without any init.
        assertNull(sdk.initSplashAd(activity, null, "splash", 1000, true, rec));
        assertEquals("onSplashAdShowFailed 1014 splash", rec.next());
        HostActivity.hidePlugin = false;
        assertNotNull(sdk.initSplashAd(activity, null, "splash", 1000, true, rec));
        sdk.setSplashAdListener(rec);
        sdk.removeSplashAdListener();
        assertEquals(Arrays.asList("initSplashAd splash", "setSplashAdListener", "removeSplashAdListener"),
                HostActivity.logs("KsyunAdSdkProxy", 3));
        assertEquals(AdProxyService.class.getName(), HostActivity.nextStartedService().getComponent().getClassName());
    }

    @Test
    public void interstitialAdNeedsALoadedPlugin() throws Exception {
        // Before init it returns null and logs nothing; the first proxy line is the later init.
        assertNull(sdk.initInterstitialAd(activity, "inter", false, null));
        init();
        assertNotNull(sdk.initInterstitialAd(activity, "inter", false, null));
        sdk.setInterstitialAdListener(null);
        sdk.removeInterstitialAdListener();
        assertEquals(Arrays.asList("init app  {}", "initInterstitialAd inter", "setInterstitialAdListener", "removeInterstitialAdListener"),
                HostActivity.logs("KsyunAdSdkProxy", 4));
    }

    @Test
    public void listenersReport1002And1001BeforeInitAndReachThePluginAfter() throws Exception {
        // Before init each setter reports 1002 and then 1001 to its matching failure callback. The
        // empty slot id shows up as two spaces in onShowFailed.
        sdk.setRewardVideoAdListener(rec);
        sdk.setAdListener(rec);
        sdk.setAdTrackingEventListener(rec);
        assertEquals(Arrays.asList("onAdAwardFailed 1002", "onAdAwardFailed 1001", "onShowFailed  1002", "onShowFailed  1001",
                "onTrackingFailed 1002", "onTrackingFailed 1001"), Arrays.asList(rec.calls.toArray()));
        rec.calls.clear();
        init();
        sdk.setAdTrackingEventListener(rec);
        // A null listener is still passed on to the proxy.
        sdk.setApkDownLoadListener(null);
        sdk.loadAd("slot", new Recorder());
        sdk.setAdListener(rec);
        // removeAdListener and the reward listener calls leave no proxy log line, yet the shows
        // that follow report nothing to rec. removeAllListener is logged and silences rec as well.
        sdk.removeAdListener();
        sdk.showAd(activity, "slot");
        sdk.setAdListener(rec);
        sdk.removeAllListener();
        sdk.showAd(activity, "slot");
        assertNull(rec.calls.poll());
        sdk.setRewardVideoAdListener(rec);
        sdk.removeRewardVideoAdListener();
        // Running and destroying a shown proxy activity gives rec no callback, because its ad and
        // reward listeners were removed.
        Robolectric.buildActivity(AdProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup().destroy();
        assertNull(rec.calls.poll());
        assertEquals(Arrays.asList("init app  {}", "setAdTrackingEventListener", "setApkDownLoadListener", "removeAllListener"),
                HostActivity.logs("KsyunAdSdkProxy", 4));
    }

    @Test
    public void versionCacheAndLifecycleAreForwarded() throws Exception {
        // The version is empty until init loads the plugin.
        assertEquals("", sdk.getSdkVersion());
        init();
        assertEquals("4.1.0", sdk.getSdkVersion());
        sdk.loadAd("slot", rec);
        // clearCache drops the loaded slot, so hasAd turns false.
        sdk.clearCache();
        assertFalse(sdk.hasAd("slot"));
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.onDestroy(activity);
        assertEquals(Arrays.asList("init app  {}", "onResume", "onPause", "onDestroy"), HostActivity.logs("KsyunAdSdkProxy", 4));
    }

    @Test
    public void resetSdkStopsTheServiceDropsTheListenersAndInitRunsAgain() throws Exception {
        init();
        sdk.setAdListener(rec);
        sdk.loadAd("slot", new Recorder());
        // resetSdk stops AdProxyService and empties the version, but the next init's success map
        // still lists the slot that was loaded before.
        sdk.resetSdk(app);
        assertEquals(AdProxyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("", sdk.getSdkVersion());
        Recorder again = new Recorder();
        sdk.init(activity, "app", again);
        assertEquals("onSuccess {KeyAdSlots=[\"slot\"]}", again.next());
        assertNotNull(HostActivity.nextStartedService());
        sdk.showAd(activity, "slot");
        // rec was the ad listener before the reset; with the slot still listed, showAd reaches
        // nobody, so the reset dropped the listener.
        assertNull(rec.calls.poll());
    }
}
