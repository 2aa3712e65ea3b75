/*
 * Robolectric tests of CoreActivity's startup and static helpers. Each test starts an activity
 * with defines taken from the game.defines system property and checks parameter parsing, the data
 * folder and logging. Further tests cover initApp results, app and device facts, file paths and
 * copying, mail and URL intents, and message sharing. Shared static state is reset around each
 * test, and storage permission and installed share targets are set up through shadows only where a
 * test needs them.
 */
package com.zenvira.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest
{
    private ActivityController<CoreActivity> controller;

    @Before
    public void clearParams()
    {
        CoreActivity.mParams.clear();
    }

    @After
    public void clearDefines()
    {
        // Stops the defines of one test from reaching the next start.
        System.clearProperty("game.defines");
    }

    private CoreActivity start(String defines)
    {
        // Each call builds a new activity, so a second start reruns startup with the new defines.
        System.setProperty("game.defines", defines);
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
        return controller.get();
    }

    private void grantStorage()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant, startup does not create the external data folder and
        // copyFileToPublic does not copy.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private File appDataFolder()
    {
        // The folder that startup and copyFileToPublic use, under external storage and named after
        // the package.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.zenvira.library");
    }

    private void installApp(String packageName, String action)
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(action).setType("text/plain"), info);
    }

    @Test
    public void startParsesDefinesAndCreatesTheDataFolderWithThePermission()
    {
        grantStorage();
        // The empty entry between the commas is skipped without error, and a name without a value
        // maps to "".
        start("log,facebookId=7,,gps");
        assertEquals("", CoreActivity.mParams.get("log"));
        assertEquals("7", CoreActivity.mParams.get("facebookId"));
        // The folder gets a .nomedia file when startup has the storage permission.
        assertTrue(new File(appDataFolder(), ".nomedia").exists());
    }

    @Test
    public void startWithoutThePermissionCreatesNoFolder()
    {
        start("");
        // Without the permission, startup leaves the folder absent.
        assertFalse(appDataFolder().exists());
    }

    @Test
    public void logLinesReachAndroidLogOnlyWithTheLogDefine()
    {
        start("");
        CoreActivity.d("Test", "hidden");
        // The second start with "log" turns logging on, so only the later line appears.
        start("log");
        CoreActivity.d("Test", "shown");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Test");
        assertEquals(1, logs.size());
        assertEquals("shown", logs.get(0).msg);
    }

    @Test
    public void initAppAnswersFalseWhenAFeatureFails()
    {
        start("");
        assertTrue(CoreActivity.initApp("screenlockDisabled,gameservices"));
        // One failing feature makes the whole call false, even though gameservices alone succeeded
        // just before.
        assertFalse(CoreActivity.initApp("gameservices,gameMatchProtocol=abc"));
    }

    @Test
    public void appAndDeviceFacts()
    {
        start("");
        assertEquals("Zenvira Game", CoreActivity.getAppName());
        assertEquals("1.0", CoreActivity.getAppVersion());
        String id = CoreActivity.getDeviceID();
        // The device id is 32 lowercase hex characters and repeats unchanged on later calls.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, CoreActivity.getDeviceID());
    }

    @Test
    public void pathsEndWithASeparatorAndFilesCopyToPublicOnlyWithThePermission() throws Exception
    {
        start("");
        assertTrue(CoreActivity.getWritePath().endsWith(File.separator));
        assertTrue(CoreActivity.getCachePath().endsWith(File.separator));
        File photo = new File(CoreActivity.getWritePath() + "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Without the permission, copyFileToPublic returns the input path unchanged.
        assertEquals(photo.getPath(), CoreActivity.copyFileToPublic(photo.getPath()));

        grantStorage();
        String copy = CoreActivity.copyFileToPublic(photo.getPath());
        // With the permission the copy goes to the app data folder under the same file name, byte
        // for byte.
        assertEquals(new File(appDataFolder(), "photo.png").getPath(), copy);
        assertTrue(CoreActivity.fileExists(copy));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(copy).toPath()));
    }

    @Test
    public void sendMailAndOpenUrlStartTheirIntents()
    {
        CoreActivity activity = start("");
        CoreActivity.sendMail("a@b.c", "Hi", "Body", "", false);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // sendMail starts a chooser whose wrapped intent carries the mail fields.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

        CoreActivity.openURL("");
        // An empty URL starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        CoreActivity.openURL("https://example.com/");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/"), view.getData());
    }

    @Test
    public void shareMessageTailorsTheFacebookTarget()
    {
        CoreActivity activity = start("facebookShare,appStoreUrl=https://store/app");
        installApp("com.facebook.katana", Intent.ACTION_SEND);
        installApp("com.other.app", Intent.ACTION_SEND);
        CoreActivity.shareMessage("hi there", "");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent last = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The Facebook target sits among the chooser's initial intents, while other apps are
        // reached through its main wrapped intent.
        Intent first = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.facebook.katana", first.getPackage());
        // Facebook gets only the store URL with the message URL-encoded as a query parameter, a
        // space becoming "+"; other apps get the message, a space, then the URL.
        assertEquals("https://store/app?message=hi+there", first.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.other.app", last.getPackage());
        assertEquals("hi there https://store/app", last.getStringExtra(Intent.EXTRA_TEXT));

        CoreActivity.initApp("appStoreUrl=https://store/app?id=7");
        CoreActivity.shareMessage("hi", "");
        chooser = shadowOf(activity).getNextStartedActivity();
        last = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A store URL that already has a query is still appended as-is for the other apps; the
        // Facebook text is not checked in this case.
        assertEquals("hi https://store/app?id=7", last.getStringExtra(Intent.EXTRA_TEXT));
    }
}
