/*
 * Takes one BEMusicPlayerAndroid through a song's whole life under Robolectric. It plays a looping
 * asset starting at zero gain, raises the gain, and saves a cue that it returns to after a pause.
 * It then stops, resumes and unloads, and checks that a missing asset leaves no song loaded.
 */
package se.cyreno.baconescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import se.cyreno.common.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BEMusicPlayerAndroidTest {

    @Test
    public void aSongLoopsFromTheAssetsWithGainAndCue() {
        // Every data source reports a 5000 ms duration, so the seeks to 1200 and 3000 below fall
        // inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        BEMusicPlayerAndroid player = new BEMusicPlayerAndroid(Robolectric.buildActivity(MainActivity.class).setup().get());

        player.playSong("silence");
        ShadowMediaPlayer song = shadowOf(player.mediaPlayer);
        assertEquals(State.STARTED, song.getState());
        assertTrue(player.mediaPlayer.isLooping());
        assertEquals(0, song.getLeftVolume(), 0);
        player.setGain(0.5f);
        assertEquals(0.5f, song.getLeftVolume(), 0);

        player.mediaPlayer.seekTo(1200);
        // Seeks complete through the main looper, so it is idled before saveCue reads the current
        // position.
        ShadowLooper.idleMainLooper();
        player.saveCue();
        player.mediaPlayer.seekTo(3000);
        ShadowLooper.idleMainLooper();
        // stopSong(false) is expected to pause and keep the cue; stopSong(true) further down also
        // clears it, which is why hasCue then turns false.
        player.stopSong(false);
        assertEquals(State.PAUSED, song.getState());
        player.resumeAtCue();
        ShadowLooper.idleMainLooper();
        assertEquals(State.STARTED, song.getState());
        // resumeAtCue goes back to the saved 1200 ms, not to the 3000 ms where the song was
        // paused.
        assertEquals(1200, player.mediaPlayer.getCurrentPosition());

        player.stopSong(true);
        assertFalse(player.hasCue());
        player.resumeSong();
        assertEquals(State.STARTED, song.getState());

        player.unloadSong();
        assertFalse(player.hasSong());
        player.playSong("absent");
        assertFalse(player.hasSong());
    }
}
