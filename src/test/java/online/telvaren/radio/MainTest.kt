package online.telvaren.radio

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.net.URL
import java.time.Duration
import online.telvaren.radio.stubs.StubServer
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val screen get() = controller.get()
    private lateinit var cid: String

    @Before
    fun serve() {
        // Frames then run as the looper's clock moves, not all at once.
        ShadowChoreographer.setPaused(true)
        StubServer.start()
        StubServer.reset()
        cid = HeartsClient.ensureCid(RuntimeEnvironment.getApplication().getSharedPreferences("radio", Context.MODE_PRIVATE))
    }

    @After
    fun close() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    private fun open() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
    private fun fireworks() = screen.findViewById<FireworksView>(R.id.fireworksView)
    private fun neverShows() = runCatching { waitUntil(timeoutMs = 1500) { fireworks().isShowing } }.isFailure

    /** The views that the overlay adds to the layer from now on; the host runs their animations to the end at once. */
    private fun added(id: Int) = mutableListOf<View>().also { views ->
        screen.findViewById<FrameLayout>(id).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) { views += child }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
    }

    @Test
    fun showsNowPlayingAndListeners() {
        StubServer.heart("second-listener", 1)
        open()
        assertEquals("Прямой эфир\nTELVAREN.online", text(R.id.nowTitle))
        waitUntil { text(R.id.listenersText).isNotEmpty() }
        val now = JSONObject(URL(RadioConfig.NOW_URL).readText())
        val title = TitleFormatter.chooseTitle(now.getString("title"), now.getString("icy"))
        assertEquals(title + "\n" + TitleFormatter.chooseArtist(now.getString("artist"), now.getString("title"), title), text(R.id.nowTitle))
        assertEquals("Слушают: 1", text(R.id.listenersText))
    }

    @Test
    fun sendsHeartsAndShowsOthersAndTheTotal() {
        open()
        waitUntil { text(R.id.heartCount).isNotEmpty() }
        assertEquals(screen.getString(R.string.hearts_count_zero), text(R.id.heartCount))
        val hearts = added(R.id.heartsLayer)
        screen.findViewById<View>(R.id.heartBtn).performClick()
        shadowOf(screen.mainLooper).idleFor(Duration.ofMillis(100))
        assertEquals(1, hearts.size)
        waitUntil { text(R.id.heartCount) == "Сердечек: 1" }
        assertEquals(cid, StubServer.hearts.single().cid)

        StubServer.heart("second-listener", 3)
        waitUntil { hearts.size == 4 }
        waitUntil { text(R.id.heartCount) == "Сердечек: 4" }
    }

    @Test
    fun fireworksStartOnceWhenTheTotalPassesAThousand() {
        StubServer.total = 999
        open()
        screen.findViewById<View>(R.id.heartBtn).performClick()
        waitUntil { fireworks().isShowing }
        fireworks().stopShow()
        assertTrue(neverShows())
    }

    @Test
    fun fireworksAlreadyOverDoNotStart() {
        StubServer.total = 2000
        StubServer.fireworksAt = 2000
        StubServer.fireworksTs = System.currentTimeMillis() - 60_000
        open()
        waitUntil { text(R.id.heartCount).isNotEmpty() }
        assertTrue(neverShows())
    }

    @Test
    fun wavesHelloAndShowsOthersWaves() {
        open()
        val shown = added(R.id.wavesLayer)
        StubServer.wave("second-listener")
        waitUntil { shown.isNotEmpty() }
        assertTrue(shown.none { it is TextView })

        screen.findViewById<View>(R.id.waveBtn).performClick()
        waitUntil { shown.any { it is TextView && it.text == screen.getString(R.string.wave_banner) } }
        assertTrue(StubServer.waves.any { it.cid == cid })
    }

    @Test
    fun limitedWaveShowsTheWait() {
        StubServer.wave(cid)
        open()
        screen.findViewById<View>(R.id.waveBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().matches(Regex("Помахать снова можно через (60|5[0-9]) с")))
        assertEquals(1, StubServer.waves.size)
    }

    @Test
    fun themeIsAppliedSavedAndReadBack() {
        open()
        assertEquals("Тема: Золото", text(R.id.themeLabel))
        val dots = screen.findViewById<LinearLayout>(R.id.themeDots)
        assertEquals(RadioTheme.all.size, dots.childCount)
        dots.getChildAt(2).performClick()
        val ruby = RadioTheme.byId("ruby")
        assertEquals(ruby.bg, (screen.findViewById<FrameLayout>(R.id.root).background as ColorDrawable).color)
        assertEquals(ruby.ink, screen.findViewById<TextView>(R.id.nowTitle).currentTextColor)
        assertEquals("ruby", screen.getSharedPreferences("radio_theme", Context.MODE_PRIVATE).getString(RadioTheme.PREF, null))
        controller.pause().stop().destroy()
        open()
        assertEquals("Тема: Рубин", text(R.id.themeLabel))
    }

    @Test
    fun opensTheSiteAndTheOtherScreens() {
        open()
        assertEquals("Версия 2.2.2", text(R.id.appVersion))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        screen.findViewById<TextView>(R.id.openSite).performClick()
        app.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(RadioConfig.SITE_URL, it.dataString) }
        mapOf(R.id.openAccount to AccountActivity::class.java, R.id.openPet to PetActivity::class.java, R.id.openWeather to WeatherActivity::class.java).forEach { (id, type) ->
            screen.findViewById<TextView>(id).performClick()
            assertEquals(type.name, app.nextStartedActivity.component!!.className)
        }
    }
}
