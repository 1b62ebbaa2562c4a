/*
 * Tests how MusicService handles start commands that carry play, pause and release flags for one
 * track, using Robolectric's shadow media player. Before each test, an empty file is created and
 * registered as 125-second media. Each test starts the service through play(), then sends further
 * commands or advances the main looper. It then checks both the shadow player's state and the
 * service's isPlaying flag.
 */
package com.mirevia.prarthanakal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest
{
    DataSource track;

    @Before
    public void addTrack() throws IOException
    {
        // The file only has to exist on the emulated storage; the shadow player takes the track's
        // duration from addMediaInfo, not from the file's contents.
        File file = new File(Environment.getExternalStorageDirectory(), "Mirevia/prayers/audio/aarti.mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        track = DataSource.toDataSource(file.getPath());
        // MediaInfo gives a 125000 ms duration and a 0 ms preparation delay, so preparing finishes
        // as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(track, new ShadowMediaPlayer.MediaInfo(125000, 0));
    }

    /**
     * Each flag is the string "1" or "0", so command("0", "1", "0") asks for pause only.
     */
    static Intent command(String play, String pause, String release)
    {
        return new Intent().putExtra("filename", "aarti").putExtra("play", play)
                .putExtra("pause", pause).putExtra("release", release);
    }

    ServiceController<MusicService> play()
    {
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class, command("1", "0", "0"));
        controller.create().startCommand(0, 1);
        // Idling runs the callbacks the player posted, so its state is settled before any
        // assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static void assertState(State state, boolean playing, MusicService service)
    {
        assertEquals(state, shadowOf(service.player).getState());
        assertEquals(playing, service.isPlaying);
    }

    @Test
    public void playStartsTheTrack()
    {
        MusicService service = play().get();
        // A later start with a null intent must leave the track playing.
        service.onStartCommand(null, 0, 2);
        assertState(State.STARTED, true, service);
    }

    @Test
    public void pausePausesThePlayer()
    {
        assertState(State.PAUSED, false, play().withIntent(command("0", "1", "0")).startCommand(0, 2).get());
    }

    @Test
    public void releaseReleasesThePlayer()
    {
        MusicService service = play().get();
        // The old shadow is kept because after release service.player should be a fresh IDLE
        // player while the old one reaches END.
        ShadowMediaPlayer released = shadowOf(service.player);
        service.onStartCommand(command("0", "0", "1"), 0, 2);
        assertState(State.IDLE, false, service);
        assertEquals(State.END, released.getState());
    }

    @Test
    public void trackPlayedToItsEndReleasesThePlayer()
    {
        MusicService service = play().get();
        ShadowMediaPlayer released = shadowOf(service.player);
        // Advancing exactly the registered 125000 ms lets the shadow player complete the track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125000));
        assertState(State.IDLE, false, service);
        assertEquals(State.END, released.getState());
    }

    @Test
    public void playOfAFileThatCannotBeOpenedLeavesTheServiceRunning()
    {
        // setDataSource on this track now throws; the service should stay alive with an idle
        // player.
        ShadowMediaPlayer.addException(track, new IOException("unreadable"));
        assertState(State.IDLE, false, play().get());
    }
}
