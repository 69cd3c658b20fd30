/*
 * Plays the part of Android for the example. It builds ExampleHostActivity, whose init asks for
 * AdProxyService, then takes that intent from the application's started-service queue and starts
 * the service itself. It does the same with the AdProxyActivity intent that showAd requested: it
 * builds the activity, clicks its first content view and closes it. After each step it waits on
 * HostActivity.logs for the plugin's log lines and prints them. Last, it runs the Unity init path
 * on the same activity and prints what UnityPlayer and the plugin logged.
 */
package com.melsatix.ad.example;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.melsatix.ad.sdk.HostActivity;
import com.melsatix.ad.sdk.service.AdProxyService;
import com.melsatix.ad.sdk.ui.AdProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.melsatix.ad.example.ExampleHostActivity.print;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example host app under Robolectric, which plays Android, with the plugin stand-in in
 * the app's assets: mvn -q test -Dtest=ExampleHostApp. Where Android would start the service and
 * the activity that the SDK asked for, this starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostApp {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        // Waits up to 10 s for init to request the service, then removes that intent from the
        // queue.
        Intent service = HostActivity.nextStartedService();
        print("Android starts " + service.getComponent().getShortClassName());
        // startCommand(0, 1) delivers the intent with no flags and start id 1, the way Android
        // follows create with a start.
        Robolectric.buildService(AdProxyService.class, service).create().startCommand(0, 1);
        print("  plugin service: " + HostActivity.logs("PluginService", 2));

        // This is the activity that showAd requested during onSuccess; its extra names the plugin
        // class that AdProxyActivity hosts.
        Intent shown = shadowOf(app).getNextStartedActivity();
        print("Android starts " + shown.getComponent().getShortClassName() + " hosting " + shown.getStringExtra(AdProxyActivity.KEY_PLUGIN_CLASS_NAME));
        ActivityController<AdProxyActivity> ad = Robolectric.buildActivity(AdProxyActivity.class, shown).setup();
        print("  the user clicks the ad's image, then closes the ad");
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Running pause, stop and destroy gives the plugin activity its closing callbacks, so six
        // KsyunAdActivity lines can be awaited.
        ad.pause().stop().destroy();
        print("  plugin activity: " + HostActivity.logs("KsyunAdActivity", 6));

        print("Unity game: KsyunAdSdkUnityMethods.init with a config JSON");
        host.initAsUnityGame();
        for (String message : HostActivity.logs("UnityPlayer", 1)) {
            print("  UnityPlayer.UnitySendMessage " + message);
        }
        // Index 2 is the third proxy line: the first is the activity's own init and the second is
        // the removeAllListener logged by resetSdk, so this one is the bridge's init.
        print("  plugin init: " + HostActivity.logs("KsyunAdSdkProxy", 3).get(2));
    }
}
