/*
 * Tests the static Unity bridge methods of KsyunAdSdkUnityMethods under Robolectric, with the stub
 * plugin and stub UnityPlayer in place. They check two things: the messages sent to Unity, read
 * back under the tag "UnityPlayer" through HostActivity.logs, and the calls the stub plugin proxy
 * logged under "KsyunAdSdkProxy". The init answer arrives on another thread, so each test waits
 * through messages(n) before any step that needs the SDK to be initialized.
 */
package com.melsatix.ad.sdk.unity;

import android.view.ViewGroup;

import com.melsatix.ad.sdk.HostActivity;
import com.melsatix.ad.sdk.KsyunAdSdk;
import com.melsatix.ad.sdk.ui.AdProxyActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KsyunAdSdkUnityMethodsTest {
    /**
     * The answer expected for every successful init. The stub proxy reports only the slots it has
     * loaded, and no test loads a slot before init, so the list is empty.
     */
    private static final String SUCCESS = "KsyunAdGameObj.initSdkSuccess({\"adSlots\":[]})";

    @Before
    public void setUp() throws Exception {
        HostActivity.reset();
        // The bridge methods take no activity argument, so the test plants one here. resetSdk and
        // the shown ad's intent later read it back from this same field.
        UnityPlayer.currentActivity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** The messages sent to Unity, waiting up to 10 s until there are count; the init thread is done then. */
    private static List<String> messages(int count) throws InterruptedException {
        List<String> messages = HostActivity.logs("UnityPlayer", count);
        // Asserts the exact count, not a minimum. Counts are cumulative within a test, so
        // messages(3) after messages(2) means exactly one more message arrived.
        assertEquals(messages.toString(), count, messages.size());
        return messages;
    }

    private static void reset() throws InterruptedException {
        // Each successful init has started a service, which is taken here. resetSdk then lets init
        // run again; without it a second init answers 1013, as the third call in the first test
        // shows.
        assertNotNull(HostActivity.nextStartedService());
        KsyunAdSdk.getInstance().resetSdk(UnityPlayer.currentActivity);
    }

    @Test
    public void initOverloadsAnswerWithAdSlotsOrAnError() throws Exception {
        // An empty appId fails with code 1000 and never reaches the proxy: the proxy log holds
        // only inits for "app".
        KsyunAdSdkUnityMethods.init("");
        KsyunAdSdkUnityMethods.init("app");
        // Waits for both answers, so the next call meets an initialized SDK and gets 1013.
        messages(2);
        KsyunAdSdkUnityMethods.init("app");
        messages(3);
        reset();
        KsyunAdSdkUnityMethods.init("app", "channel");
        messages(4);
        reset();
        KsyunAdSdkUnityMethods.init("app", "channel", "{}");
        assertEquals(Arrays.asList("KsyunAdGameObj.initSdkFailure({\"code\":1000,\"message\":\"appId can not be null\"})", SUCCESS,
                "KsyunAdGameObj.initSdkFailure({\"code\":1013,\"message\":\"KsyunAdSdk has initialized,do not try again\"})",
                SUCCESS, SUCCESS), messages(5));
        // The double space is an empty channel id. A "{}" config yields the same defaults as no
        // config at all, and each reset shows up here as removeAllListener.
        assertEquals(Arrays.asList("init app  {KeyCloseComingTime=5, KeySdkEnv=3, KeyIsShowClose=true}", "removeAllListener",
                "init app channel {KeyCloseComingTime=5, KeySdkEnv=3, KeyIsShowClose=true}", "removeAllListener",
                "init app channel {KeyCloseComingTime=5, KeySdkEnv=3, KeyIsShowClose=true}"), HostActivity.logs("KsyunAdSdkProxy", 5));
    }

    @Test
    public void configJsonFromCSharpIsLaidOverTheDefaults() throws Exception {
        // The JSON uses capitalized True and False, yet they reach the config as the booleans true
        // and false, as the loop checks.
        KsyunAdSdkUnityMethods.init("app", "channel", "{\"KeyIsShowClose\":False,\"KeySdkEnv\":1,\"KeyEnableSdkRequestPermission\":True}");
        assertEquals(SUCCESS, messages(1).get(0));
        String init = HostActivity.logs("KsyunAdSdkProxy", 1).get(0);
        for (String entry : new String[]{"KeyIsShowClose=false", "KeySdkEnv=1", "KeyEnableSdkRequestPermission=true", "KeyCloseComingTime=5"}) {
            assertTrue(init, init.contains(entry));
        }
        // A key missing from both the JSON and the defaults must not appear in the config at all.
        assertFalse(init, init.contains("KeyCloseSdkMobileNetworkLoad"));
    }

    @Test
    public void loadHasShowAndPluginEventsReachUnity() throws Exception {
        // loadAd before init fails with code 1002 through loadAdInfoFailure, not through an
        // exception.
        KsyunAdSdkUnityMethods.loadAd();
        assertEquals("KsyunAdGameObj.loadAdInfoFailure({\"code\":1002,\"message\":\"KsyunAdSdk is not initialized, please call init method first\"})",
                messages(1).get(0));
        KsyunAdSdkUnityMethods.init("app");
        messages(2);
        assertNotNull(HostActivity.nextStartedService());
        KsyunAdSdkUnityMethods.loadAd("slot");
        // loadAd() without a slot loads the auto-cached slot, which is set directly on KsyunAdSdk.
        // That is why the fourth message names "auto".
        KsyunAdSdk.getInstance().setAutoCachedAdSlot("auto");
        KsyunAdSdkUnityMethods.loadAd();
        assertTrue(KsyunAdSdkUnityMethods.hasAd("slot"));
        KsyunAdSdkUnityMethods.showAd("slot");
        // "other" was never loaded, so the stub answers onShowFailed with code 1006 instead of
        // starting an activity.
        KsyunAdSdkUnityMethods.showAd("other");
        // The ad activity is built from the intent that showAd("slot") started. The first child of
        // its content is the stub plugin's image, and clicking it gives onADClick.
        ActivityController<AdProxyActivity> shown =
                Robolectric.buildActivity(AdProxyActivity.class, shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup();
        ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Destroying the shown activity reports onADComplete, onADClose and onADAwardSuccess, in
        // that order.
        shown.pause().stop().destroy();
        assertEquals("4.1.0", KsyunAdSdkUnityMethods.getSdKVersion());
        KsyunAdSdkUnityMethods.clearCache();
        // clearCache empties the loaded slots, so hasAd turns false. hasAd and getSdKVersion send
        // no message to Unity.
        assertFalse(KsyunAdSdkUnityMethods.hasAd("slot"));
        // subList(2, 12) skips the loadAd failure and the init success, leaving the ten messages
        // from the load, show and event calls.
        assertEquals(Arrays.asList("KsyunAdGameObj.loadAdInfoSuccess()", "KsyunAdGameObj.onAdLoaded(slot)",
                "KsyunAdGameObj.loadAdInfoSuccess()", "KsyunAdGameObj.onAdLoaded(auto)", "KsyunAdGameObj.onShowSuccess(slot)",
                "KsyunAdGameObj.onShowFailed({\"adslotId\":\"other\",\"code\":1006,\"message\":\"no ad loaded for other\"})",
                "KsyunAdGameObj.onADClick(slot)", "KsyunAdGameObj.onADComplete(slot)", "KsyunAdGameObj.onADClose(slot)",
                "KsyunAdGameObj.onADAwardSuccess(slot)"), messages(12).subList(2, 12));
    }
}
