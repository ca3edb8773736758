package online.telvaren.radio

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.net.URL
import java.util.concurrent.Executors
import online.telvaren.radio.databinding.ActivityMainBinding
import org.json.JSONObject

class MainActivity : AppCompatActivity() {
    private lateinit var b: ActivityMainBinding
    private lateinit var theme: RadioTheme
    private lateinit var hearts: HeartsClient
    private lateinit var waves: WavesClient
    private lateinit var heartsOverlay: HeartsOverlay
    private lateinit var wavesOverlay: WavesOverlay
    private val io = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())
    /**
     * The fireworksAt of the last show seen, so each show starts at most once.
     */
    private var fireworksSeen = 0L
    private val nowPoll = object : Runnable {
        override fun run() {
            io.execute { loadNow() }
            main.postDelayed(this, NOW_POLL_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)

        val cid = HeartsClient.ensureCid(getSharedPreferences("radio", MODE_PRIVATE))
        heartsOverlay = HeartsOverlay(b.heartsLayer, b.heartBtn, b.heartCluster) { theme.accent to theme.accentSoft }
        wavesOverlay = WavesOverlay(b.wavesLayer, b.waveBtn, b.waveCluster) { theme.accent to theme.lime }
        hearts = HeartsClient(cid, io, main,
            onRemoteBurst = { heartsOverlay.burst(it) },
            onTotal = { total ->
                b.heartCount.text = if (total > 0) getString(R.string.hearts_count_label, total) else getString(R.string.hearts_count_zero)
            },
            onFireworks = ::fireworks,
            onRemoteWave = { wavesOverlay.burst(showCaption = false) })
        waves = WavesClient(cid, io, main,
            onOk = { wavesOverlay.burst(showCaption = true) },
            onLimited = { Toast.makeText(this, getString(R.string.wave_wait, it), Toast.LENGTH_SHORT).show() })

        b.heartBtn.setOnClickListener { heartsOverlay.burst(1); hearts.send(1) }
        b.waveBtn.setOnClickListener { waves.send() }
        b.nowTitle.text = getString(R.string.fallback_title) + "\n" + getString(R.string.fallback_artist)
        b.appVersion.text = getString(R.string.app_version, BuildConfig.VERSION_NAME)
        b.openSite.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(RadioConfig.SITE_URL))) }
        b.openAccount.setOnClickListener { startActivity(Intent(this, AccountActivity::class.java)) }
        b.openPet.setOnClickListener { startActivity(Intent(this, PetActivity::class.java)) }
        b.openWeather.setOnClickListener { startActivity(Intent(this, WeatherActivity::class.java)) }

        applyTheme(RadioTheme.byId(themePrefs().getString(RadioTheme.PREF, RadioTheme.DEFAULT)))
    }

    override fun onStart() {
        super.onStart()
        hearts.start()
        main.post(nowPoll)
    }

    override fun onStop() {
        hearts.stop()
        main.removeCallbacks(nowPoll)
        super.onStop()
    }

    override fun onDestroy() {
        heartsOverlay.clear()
        wavesOverlay.clear()
        io.shutdownNow()
        super.onDestroy()
    }

    /** The same file and key that WeatherActivity reads. */
    private fun themePrefs() = getSharedPreferences("radio_theme", MODE_PRIVATE)

    private fun applyTheme(next: RadioTheme) {
        theme = next
        b.root.setBackgroundColor(next.bg)
        b.glow.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(next.glow) }
        listOf(b.deck, b.reactCard).forEach {
            it.background = GradientDrawable().apply {
                cornerRadius = dp(18).toFloat()
                setColor(next.card)
                setStroke(dp(1), next.line)
            }
        }
        b.brandTitle.setTextColor(next.accent)
        listOf(b.nowTitle, b.heartCount).forEach { it.setTextColor(next.ink) }
        listOf(b.themeLabel, b.appVersion).forEach { it.setTextColor(next.muted) }
        listOf(b.openSite, b.openAccount, b.openPet, b.openWeather, b.checkUpdates).forEach { it.setTextColor(next.accent) }
        b.playBtn.backgroundTintList = ColorStateList.valueOf(next.accent)
        b.themeLabel.text = getString(R.string.theme_label, next.label)

        b.themeDots.removeAllViews()
        RadioTheme.all.forEach { t ->
            val dot = View(this).apply {
                contentDescription = t.label
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(t.swatch)
                    // The chosen theme's dot is ringed in the text colour.
                    if (t.id == next.id) setStroke(dp(3), next.ink)
                }
                setOnClickListener {
                    themePrefs().edit().putString(RadioTheme.PREF, t.id).apply()
                    applyTheme(t)
                }
            }
            b.themeDots.addView(dot, LinearLayout.LayoutParams(dp(28), dp(28)).apply { marginEnd = dp(8) })
        }
    }

    private fun loadNow() {
        val json = try {
            val conn = URL(RadioConfig.NOW_URL).openConnection().apply { connectTimeout = 8000; readTimeout = 8000 }
            JSONObject(conn.getInputStream().bufferedReader().use { it.readText() })
        } catch (_: Exception) {
            return
        }
        runOnUiThread {
            val title = TitleFormatter.chooseTitle(json.optString("title"), json.optString("icy"))
            val artist = TitleFormatter.chooseArtist(json.optString("artist"), json.optString("title"), title)
            b.nowTitle.text = "$title\n$artist"
            val listeners = json.optInt("listeners")
            b.listenersText.text = if (listeners > 0) getString(R.string.listeners_count, listeners) else getString(R.string.listeners_zero)
        }
    }

    /**
     * Starts the show the server reports, at the point it has reached on the server's clock; a
     * show already seen or already over is not started.
     */
    private fun fireworks(fireworksAt: Long, fireworksTs: Long, now: Long) {
        if (fireworksAt == fireworksSeen) return
        fireworksSeen = fireworksAt
        val elapsed = (now - fireworksTs).coerceAtLeast(0L)
        if (elapsed < SHOW_MS) b.fireworksView.startShow(SHOW_MS - elapsed, elapsed)
    }

    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    companion object {
        private const val NOW_POLL_MS = 15_000L
        private const val SHOW_MS = 12_000L
    }
}
