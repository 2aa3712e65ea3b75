/*
 * Tests sharing a message through CoreActivity to a specific app, which is found through the
 * package manager. install() registers a composer activity for a package that accepts ACTION_SEND
 * for text and images, so the share intent resolves to it. The tests then read the next started
 * activity. When the app is not installed, nothing starts and a toast is shown instead.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest
{
    private ActivityController<CoreActivity> controller;

    @Before
    public void start()
    {
        // mParams is static, so it is cleared before each build.
        CoreActivity.mParams.clear();
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
    }

    @After
    public void destroy()
    {
        controller.pause().stop().destroy();
    }

    private void install(String packageName) throws Exception
    {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName composer = new ComponentName(packageName, packageName + ".Composer");
        packages.addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit intents given to startActivity only match activities that declare the default
        // category, so without it the share would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(composer, filter);
    }

    private Intent started()
    {
        // Returns the next started intent and removes it from the queue, or returns null if none
        // was started.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void facebookGetsTheMessageAndThePublicCopyOfThePhoto() throws Exception
    {
        // Granted so the photo can be copied to external storage, where the intent's stream
        // points.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.facebook.katana");
        String png = CoreActivity.getWritePath() + "shot.png";
        // An empty file is enough, since only its path and its copy are checked.
        new File(png).createNewFile();
        CoreActivity.shareMessageToFacebook("hi", png);
        Intent send = started();
        assertEquals("com.facebook.katana", send.getComponent().getPackageName());
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is the copy under Android/data/<package>/ on external storage, not the
        // original in the write path.
        File copy = new File(Environment.getExternalStorageDirectory(), "Android/data/com.zenvira.library/shot.png");
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void twitterGetsTextOnlyWithoutAPhoto() throws Exception
    {
        install("com.twitter.android");
        // An empty photo path sends type text/plain with no stream extra.
        CoreActivity.shareMessageToTwitter("hi", "");
        Intent send = started();
        assertEquals("com.twitter.android", send.getComponent().getPackageName());
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutTheAppNothingStartsAndAToastSaysSo()
    {
        CoreActivity.shareMessageToFacebook("hi", "");
        assertNull(started());
        // Without a matching app installed, a toast names the missing app.
        assertEquals("Facebook app was not found.", ShadowToast.getTextOfLatestToast());
    }
}
