package online.telvaren.radio

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import java.time.Duration
import online.telvaren.radio.stubs.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The start command (see README): launches the launcher activity that the manifest declares,
 * under Robolectric and against the stand-in server, runs its looper for about 15 s and prints the
 * main screen's texts. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        StubServer.start()
        ShadowChoreographer.setPaused(true)
        // The host's part: Robolectric's player knows the stream, and started intents reach the service.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RadioConfig.STREAM_URL), ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        val service = Robolectric.buildService(RadioService::class.java).create().get()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val screen = Robolectric.buildActivity(type, launch).setup().get()
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            while (true) service.onStartCommand(shadowOf(app).nextStartedService ?: break, 0, 1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        for (id in listOf(R.id.statusText, R.id.nowTitle, R.id.listenersText, R.id.heartCount, R.id.themeLabel)) {
            println(screen.findViewById<TextView>(id).text)
        }
    }
}
