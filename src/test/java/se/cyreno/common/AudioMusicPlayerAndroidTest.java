/*
 * Robolectric tests for AudioMusicPlayerAndroid, each built on a fully set-up MainActivity and
 * checked through the shadow of the player's MediaPlayer field mp. They cover a looping song at
 * full volume, pause and resume with a cue, gain, stop, one song replacing another, and a missing
 * asset that leaves no player behind. Every test gets a fresh activity and takes it through pause,
 * stop and destroy afterwards.
 */
package se.cyreno.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioMusicPlayerAndroidTest {

    private ActivityController<MainActivity> controller;
    private AudioMusicPlayerAndroid player;

    @Before
    public void start() {
        // The host's part: what the media framework would read from the song's file descriptor.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        // setup() runs create, start and resume, so the native app exists and the player gets a
        // live activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        player = new AudioMusicPlayerAndroid(controller.get());
    }

    @After
    public void stop() {
        // Destroying the activity also hands its native app to ApplicationJNI.destroy.
        controller.pause().stop().destroy();
    }

    @Test
    public void playsALoopingSongFromTheAssets() {
        player.playSong("music/a.ogg");
        assertTrue(player.isPlaying());
        // mp is read directly: playSong must set looping on the player it creates.
        assertTrue(player.mp.isLooping());
        // Full gain shows as a left volume of exactly 1.0.
        assertEquals(1.0f, shadowOf(player.mp).getLeftVolume(), 0);
    }

    @Test
    public void pauseResumeGainAndStop() {
        player.playSong("music/a.ogg");
        player.pause();
        assertFalse(player.isPlaying());
        player.resume(1200);
        // The test idles the main looper before checking, so the restart and the 1200 ms cue may
        // arrive through posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(1200, player.getCue());

        player.setGain(0.5f);
        // A gain of 0.5 reaches the right channel as well as the left.
        assertEquals(0.5f, shadowOf(player.mp).getRightVolume(), 0);
        player.stop();
        // After stop the player is gone and the cue reads -1.
        assertNull(player.mp);
        assertEquals(-1, player.getCue());
        assertFalse(player.isPlaying());
    }

    @Test
    public void aSecondSongReplacesTheFirstAndAMissingOneLeavesNoPlayer() {
        player.playSong("music/a.ogg");
        MediaPlayer first = player.mp;
        player.playSong("music/b.ogg");
        // The first player is left in END, the state Robolectric gives a released MediaPlayer,
        // while the second one plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(player.isPlaying());

        // A song that isn't in the assets leaves mp null, and each call below must then do nothing
        // rather than throw.
        player.playSong("music/missing.ogg");
        assertNull(player.mp);
        player.setGain(0.5f);
        player.pause();
        player.resume(10);
        player.stop();
        assertEquals(-1, player.getCue());
        assertFalse(player.isPlaying());
    }
}
