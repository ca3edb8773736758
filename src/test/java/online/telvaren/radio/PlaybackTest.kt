/*
 * Drives MainActivity and RadioService together under Robolectric, with StubServer running, and
 * checks that taps, notification actions, the volume bar, player errors and activity recreation
 * reach the shadow MediaPlayer and the screen. Setup registers the stream with ShadowMediaPlayer
 * and collects every player shadow as it is created, so players.last() is always the newest
 * player. Robolectric only records started service intents. settle and showing therefore feed them
 * into the one service built in start before each check, and any assertion about service behaviour
 * must go through them.
 */
package online.telvaren.radio

import android.app.NotificationManager
import android.media.MediaPlayer
import android.os.Bundle
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import java.io.IOException
import java.time.Duration
import online.telvaren.radio.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    /**
     * ShadowMediaPlayer looks up media info and exceptions by this key. start registers media info
     * for it and the error test registers an exception on it, so both apply to the stream URL.
     */
    private val stream = DataSource.toDataSource(RadioConfig.STREAM_URL)
    /**
     * The create listener fills this list in creation order. Its size counts the players made,
     * which the error test uses to count reconnect tries.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()
    private lateinit var service: RadioService
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter, so it follows controller after a test swaps in a recreated activity.
     */
    private val screen get() = controller.get()

    @Before
    fun start() {
        ShadowChoreographer.setPaused(true)
        // StubServer.start returns early when a server is already running, so every setup may call
        // it.
        StubServer.start()
        // The host's part: Robolectric's player is told about the stream.
        ShadowMediaPlayer.addMediaInfo(stream, ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // Built and created once. settle hands every recorded intent to this instance, so all
        // commands reach the same service.
        service = Robolectric.buildService(RadioService::class.java).create().get()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun close() {
        // Destroys whichever activity controller holds at the end, including one recreated
        // mid-test.
        controller.pause().stop().destroy()
    }

    /** Hands the intents that the app started to the one service, as the system would. */
    private fun settle(cond: () -> Boolean) = waitUntil {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) service.onStartCommand(app.nextStartedService ?: break, 0, 1)
        cond()
    }

    private fun status() = screen.findViewById<TextView>(R.id.statusText).text.toString()
    /**
     * Fails through waitUntil's timed-out check if the status text doesn't match within the 10 s
     * default.
     */
    private fun showing(state: Int) = settle { status() == screen.getString(state) }
    /**
     * Gives the resource id the button's current drawable was created from, so icons are compared
     * by id.
     */
    private fun resourceOf(button: Int) = shadowOf(screen.findViewById<ImageButton>(button).drawable).createdFromResId
    private fun tap(id: Int) = screen.findViewById<android.view.View>(id).performClick()

    @Test
    fun playsAndPauses() {
        tap(R.id.playBtn)
        showing(R.string.status_playing)
        assertEquals(R.drawable.ic_pause, resourceOf(R.id.playBtn))
        assertEquals(screen.getString(R.string.pause), screen.findViewById<ImageButton>(R.id.playBtn).contentDescription)
        assertEquals(R.drawable.bg_status_live, shadowOf(screen.findViewById<TextView>(R.id.statusText).background).createdFromResId)
        assertTrue(players.last().state == ShadowMediaPlayer.State.STARTED)

        tap(R.id.playBtn)
        showing(R.string.status_idle)
        assertEquals(R.drawable.ic_play, resourceOf(R.id.playBtn))
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.last().state)
    }

    @Test
    fun notificationShowsTheTitleAndItsActionsReachTheService() {
        // Play is tapped before the first now-playing answer.
        tap(R.id.playBtn)
        // Waits for the first now-playing answer to replace the fallback title. The split then
        // needs at least two lines, title then artist, or the destructuring throws.
        waitUntil { !screen.findViewById<TextView>(R.id.nowTitle).text.startsWith(screen.getString(R.string.fallback_title)) }
        val (title, artist) = screen.findViewById<TextView>(R.id.nowTitle).text.split("\n")
        showing(R.string.status_playing)
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        val playing = manager.getNotification(RadioConfig.NOTIFICATION_ID)
        // The playing notification must carry the same two lines and open MainActivity when
        // tapped.
        assertEquals(title, shadowOf(playing).contentTitle)
        assertEquals(artist, shadowOf(playing).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(playing.contentIntent).savedIntent.component!!.className)

        // Delivers the first action's intent straight to the service, as a tap on it would. While
        // playing, that action pauses.
        service.onStartCommand(shadowOf(playing.actions[0].actionIntent).savedIntent, 0, 1)
        showing(R.string.status_idle)
        val paused = manager.getNotification(RadioConfig.NOTIFICATION_ID)
        // After pausing, the first action is relabelled to play.
        assertEquals(screen.getString(R.string.play), paused.actions[0].title)
        service.onStartCommand(shadowOf(paused.actions[1].actionIntent).savedIntent, 0, 1)
        // The second action makes the service call stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun volumeAndMuteReachThePlayer() {
        tap(R.id.playBtn)
        showing(R.string.status_playing)
        val bar = screen.findViewById<SeekBar>(R.id.volumeBar)
        bar.progress = 40
        // Setting progress alone reports fromUser as false, so the listener is called again with
        // true, as a drag would.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 40, true)
        // Progress 40 must arrive as 0.4f on the newest player.
        settle { players.last().leftVolume == 0.4f }

        tap(R.id.muteBtn)
        settle { players.last().leftVolume == 0f }
        assertEquals(R.drawable.ic_volume_off, resourceOf(R.id.muteBtn))
        assertEquals(screen.getString(R.string.unmute), screen.findViewById<ImageButton>(R.id.muteBtn).contentDescription)
        // Recreated as after a rotation, with the saved state.
        val state = Bundle()
        // State is saved before teardown, so setup(state) can restore the mute state on the new
        // activity.
        controller.saveInstanceState(state).pause().stop().destroy()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup(state)
        assertEquals(R.drawable.ic_volume_off, resourceOf(R.id.muteBtn))
        tap(R.id.muteBtn)
        // Unmuting on the recreated screen brings back 0.4f, the level set before muting.
        settle { players.last().leftVolume == 0.4f }
    }

    @Test
    fun anErrorReconnectsAndThreeInARowGiveError() {
        tap(R.id.playBtn)
        showing(R.string.status_playing)
        // Simulates a playback error on the current player. The screen must pass through
        // reconnecting and back to playing.
        players.last().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        showing(R.string.status_reconnecting)
        showing(R.string.status_playing)

        // The failing player is the first of three failed tries in a row.
        val before = players.size
        players.last().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        // Registered before the looper runs again, so later setDataSource calls on the stream
        // throw this IOException.
        ShadowMediaPlayer.addException(stream, IOException("stream down"))
        showing(R.string.status_error)
        assertEquals(R.drawable.bg_status_error, shadowOf(screen.findViewById<TextView>(R.id.statusText).background).createdFromResId)
        // The errored player plus two new failing ones make the three failures in a row that end
        // in error.
        assertEquals(before + 2, players.size)
        // Ten more seconds of looper time create no player, so retries stop once error is shown.
        shadowOf(screen.mainLooper).idleFor(Duration.ofSeconds(10))
        assertEquals(before + 2, players.size)
    }

    @Test
    fun statusComesBackAfterTheScreenIsRecreated() {
        tap(R.id.playBtn)
        showing(R.string.status_playing)
        controller.pause().stop().destroy()
        // No Bundle is passed this time, so the playing state and pause icon must come back
        // without saved instance state.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        showing(R.string.status_playing)
        assertEquals(R.drawable.ic_pause, resourceOf(R.id.playBtn))
    }
}
