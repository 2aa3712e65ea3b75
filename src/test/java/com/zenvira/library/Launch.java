package com.zenvira.library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The start: launches CoreActivity as Android's launcher does (defines from -Dgame.defines, answered by
// the native stand-in), then does what the game does at start: initApp(-Dgame.params) and activateApp().
// Run with: mvn -B test -Dtest=Launch -Dgame.defines=log -Dgame.params=soundmixer
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void launch()
    {
        // Android log output goes to stdout, so the run shows the activity's own log lines.
        ShadowLog.stream = System.out;
        ActivityController<CoreActivity> controller = Robolectric.buildActivity(CoreActivity.class).setup();
        // game.params defaults to empty, so without the property initApp runs with no params.
        boolean result = CoreActivity.initApp(System.getProperty("game.params", ""));
        CoreActivity.activateApp();
        System.out.println("initApp: " + result);
        System.out.println("getAppName: " + CoreActivity.getAppName());
        System.out.println("getAppVersion: " + CoreActivity.getAppVersion());
        System.out.println("getDeviceModel: " + CoreActivity.getDeviceModel());
        System.out.println("screen: " + CoreActivity.getWidthInPixels() + " x " + CoreActivity.getHeightInPixels());
        System.out.println("getWritePath: " + CoreActivity.getWritePath());
        // Teardown follows the lifecycle order pause, stop, destroy.
        controller.pause().stop().destroy();
    }
}
