/*
 * Host activity plus test state shared by all the tests. Its application context wraps the real
 * one, so getAssets first waits on fetchGate and then, if hidePlugin is set, returns an empty
 * AssetManager. This lets a test make the assets plugin disappear or pause a plugin fetch partway
 * through. reset restores these flags and clears the SDK, the plugin proxy and the plugin manager
 * singleton, and the two polling helpers wait for work the SDK may do on other threads.
 */
package com.melsatix.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;

import com.melsatix.ad.plugin.KsyunAdSdkProxy;
import com.melsatix.ad.sdk.plugin.KsyunPluginManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the host app's activity. Its application context can hide the plugin in the assets
 * or hold the plugin fetch at a gate.
 */
public class HostActivity extends Activity {
    /**
     * Both fields are volatile because getAssets may read them on a fetch thread while the test
     * thread changes them, as in the fetchPlugin test.
     */
    public static volatile boolean hidePlugin;
    /**
     * With a count of 0, await returns at once; a test sets a count of 1 to hold getAssets until
     * it calls countDown.
     */
    public static volatile CountDownLatch fetchGate = new CountDownLatch(0);

    @Override
    public Context getApplicationContext() {
        // A new wrapper is built on every call and reads the static fields each time, so a change
        // to a flag applies to the next lookup.
        return new ContextWrapper(super.getApplicationContext()) {
            @Override
            public AssetManager getAssets() {
                try {
                    fetchGate.await();
                    // A freshly made AssetManager does not see the app's assets, so the plugin
                    // lookup fails and init reports 1014.
                    return hidePlugin ? AssetManager.class.newInstance() : super.getAssets();
                } catch (Exception e) {
                    // getAssets cannot declare await's checked InterruptedException, so it is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /** Puts the SDK's and the plugin's singletons back in their state before any init. */
    public static void reset() throws Exception {
        hidePlugin = false;
        fetchGate = new CountDownLatch(0);
        // Singletons outlive a single test in the same process, so the SDK, then the proxy's
        // listeners, cache and auto-cached slot, are all cleared before each test.
        KsyunAdSdk.getInstance().resetSdk(RuntimeEnvironment.getApplication());
        KsyunAdSdkProxy.getInstance().removeAllListener();
        KsyunAdSdkProxy.getInstance().clearCache();
        KsyunAdSdkProxy.getInstance().setAutoCachedAdSlot(null);
        // Setting the static mInstance to null through reflection makes the next getInstance build
        // a fresh manager with no plugin loaded.
        Field manager = KsyunPluginManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        // This runs last so that lines logged by the reset itself, such as removeAllListener from
        // resetSdk, are not counted in a test's logs.
        ShadowLog.clear();
    }

    /** The next service that the app started, waiting up to 10 s for it. */
    public static Intent nextStartedService() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // 100 polls of 100 ms give the 10 s bound. peek leaves the queue as it is, and
        // getNextStartedService then removes the intent, or returns null on timeout.
        for (int i = 0; i < 100 && app.peekNextStartedService() == null; i++) {
            Thread.sleep(100);
        }
        return app.getNextStartedService();
    }

    /** The messages logged under the tag, waiting up to 10 s until there are at least count. */
    public static List<String> logs(String tag, int count) throws InterruptedException {
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // The list is rebuilt on each pass from every message under the tag, so it holds all
            // of them in order. After 10 s it is returned even if it is still shorter than count.
            messages.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                messages.add(item.msg);
            }
            if (messages.size() >= count) {
                break;
            }
            Thread.sleep(100);
        }
        return messages;
    }
}
