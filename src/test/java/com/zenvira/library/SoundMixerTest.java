/*
 * Tests the sound mixer in CoreActivity, enabled by initApp("soundmixer"), using Robolectric's
 * MediaPlayer shadow. Sounds are keyed by path. The status codes seen here are 0 for a path never
 * set up, 1 when set up and stopped, 2 while playing, and -1 when the file does not exist.
 * Playback advances only as play() moves the main looper's clock.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundMixerTest
{
    private ActivityController<CoreActivity> controller;
    private String boom;
    private String song;

    @Before
    public void startWithSounds() throws Exception
    {
        CoreActivity.mParams.clear();
        // The activity is set up before the media info provider is installed and before the files
        // are created in its write path.
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
        // The device reads every media file as a 2-second sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        boom = CoreActivity.getWritePath() + "boom.ogg";
        song = CoreActivity.getWritePath() + "song.ogg";
        // Empty files are enough because the shadow supplies the duration; the files only need to
        // exist.
        new File(boom).createNewFile();
        new File(song).createNewFile();
    }

    @After
    public void destroy()
    {
        controller.pause().stop().destroy();
    }

    private void play(long millis)
    {
        // Advances the main looper clock by the given time and runs the player's scheduled events;
        // 0 only runs what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aSoundIsSetUpPlayedAndReadyAgainAtItsEnd()
    {
        CoreActivity.initApp("soundmixer");
        CoreActivity.setupSound(boom);
        assertEquals(1, CoreActivity.getSoundStatus(boom));
        assertEquals(2.0f, CoreActivity.getSoundDuration(boom), 0.001f);

        CoreActivity.playSound(boom);
        play(500);
        assertEquals(2, CoreActivity.getSoundStatus(boom));
        // 500 ms into playback, the position reads 0.5 seconds.
        assertEquals(0.5f, CoreActivity.getSoundPos(boom), 0.001f);
        // At 2100 ms the 2-second sound has ended, so it is ready again with its position back at
        // 0.
        play(1600);
        assertEquals(1, CoreActivity.getSoundStatus(boom));
        assertEquals(0.0f, CoreActivity.getSoundPos(boom), 0.001f);

        // The seek takes effect once the looper runs, even with zero time passing.
        CoreActivity.setSoundPos(boom, 1.25f);
        play(0);
        assertEquals(1.25f, CoreActivity.getSoundPos(boom), 0.001f);
    }

    @Test
    public void stopSoundsStopsEverySoundAndListsThem()
    {
        CoreActivity.initApp("soundmixer");
        // playSound also sets up a sound that was never set up.
        CoreActivity.playSound(boom);
        CoreActivity.playSound(song);
        CoreActivity.setupSound("/missing.ogg");
        assertEquals(-1, CoreActivity.getSoundStatus("/missing.ogg"));
        assertEquals(0, CoreActivity.getSoundStatus("/never.ogg"));
        // One "status path" line per sound, in the order first used, joined by newlines.
        assertEquals("2 " + boom + "\n2 " + song + "\n-1 /missing.ogg", CoreActivity.getSounds());

        CoreActivity.stopSounds();
        // stopSounds returns playing sounds to ready and rewinds them; the failed entry stays at
        // -1.
        assertEquals("1 " + boom + "\n1 " + song + "\n-1 /missing.ogg", CoreActivity.getSounds());
        assertEquals(0.0f, CoreActivity.getSoundPos(song), 0.001f);
    }

    @Test
    public void withoutTheSoundMixerTheCallsAnswerNothing()
    {
        // Without initApp("soundmixer"), playSound does nothing, and the queries answer zero or an
        // empty string.
        CoreActivity.playSound(boom);
        assertEquals(0, CoreActivity.getSoundStatus(boom));
        assertEquals(0.0f, CoreActivity.getSoundDuration(boom), 0.0f);
        assertEquals("", CoreActivity.getSounds());
    }
}
