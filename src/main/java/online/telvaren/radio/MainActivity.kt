package online.telvaren.radio

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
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
    private lateinit var updater: AppUpdater
    /** Coming back from the unknown-sources settings screen finishes a pending install. */
    private val unknownSources = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        updater.onUnknownSourcesResult()
    }
    private val io = Executors.newCachedThreadPool()
    private val main = Handler(Looper.getMainLooper())
    /**
     * The fireworksAt of the last show seen, so each show starts at most once.
     */
    private var fireworksSeen = 0L
    private var playerState = RadioService.IDLE
    private var muted = false
    /** The now-playing title and artist once an answer has come, handed to the player service. */
    private var title: String? = null
    private var artist: String? = null
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showState(intent.getStringExtra(RadioConfig.EXTRA_STATE) ?: RadioService.IDLE)
        }
    }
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

        b.playBtn.setOnClickListener {
            if (playerActive()) command(RadioConfig.ACTION_PAUSE) else {
                askNotifications()
                command(RadioConfig.ACTION_PLAY)
            }
        }
        b.volumeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) setMuted(false)
            }
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        b.muteBtn.setOnClickListener { setMuted(!muted) }
        b.heartBtn.setOnClickListener { heartsOverlay.burst(1); hearts.send(1) }
        b.waveBtn.setOnClickListener { waves.send() }
        b.nowTitle.text = getString(R.string.fallback_title) + "\n" + getString(R.string.fallback_artist)
        updater = AppUpdater(this) { unknownSources.launch(it) }
        updater.scheduleLaunchCheck()
        // AppUpdater's resume work needs the lifecycle at RESUMED, which it reaches after onResume.
        lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) updater.onResume() })
        b.checkUpdates.setOnClickListener { updater.check(fromUser = true) }
        b.appVersion.text = getString(R.string.app_version, BuildConfig.VERSION_NAME)
        b.openSite.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(RadioConfig.SITE_URL))) }
        b.openAccount.setOnClickListener { startActivity(Intent(this, AccountActivity::class.java)) }
        b.openPet.setOnClickListener { startActivity(Intent(this, PetActivity::class.java)) }
        b.openWeather.setOnClickListener { startActivity(Intent(this, WeatherActivity::class.java)) }

        applyTheme(RadioTheme.byId(themePrefs().getString(RadioTheme.PREF, RadioTheme.DEFAULT)))
        if (savedInstanceState?.getBoolean(MUTED) == true) setMuted(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(MUTED, muted)
    }

    override fun onStart() {
        super.onStart()
        updater.onStarted()
        hearts.start()
        main.post(nowPoll)
        val filter = IntentFilter(RadioConfig.ACTION_STATUS)
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(statusReceiver, filter, RECEIVER_NOT_EXPORTED) else registerReceiver(statusReceiver, filter)
        command(RadioConfig.ACTION_QUERY_STATUS)
    }

    override fun onStop() {
        updater.stop()
        unregisterReceiver(statusReceiver)
        hearts.stop()
        main.removeCallbacks(nowPoll)
        super.onStop()
    }

    override fun onDestroy() {
        updater.destroy()
        heartsOverlay.clear()
        wavesOverlay.clear()
        io.shutdownNow()
        super.onDestroy()
    }

    /** Sends a command to the player service, with the now-playing title and artist. */
    private fun command(action: String?) {
        startService(Intent(this, RadioService::class.java).setAction(action)
            .putExtra(RadioConfig.EXTRA_TITLE, title).putExtra(RadioConfig.EXTRA_ARTIST, artist))
    }

    private fun showState(state: String) {
        playerState = state
        val (text, background) = when (state) {
            RadioService.CONNECTING -> R.string.status_connecting to R.drawable.bg_status_wait
            RadioService.RECONNECTING -> R.string.status_reconnecting to R.drawable.bg_status_wait
            RadioService.PLAYING -> R.string.status_playing to R.drawable.bg_status_live
            RadioService.ERROR -> R.string.status_error to R.drawable.bg_status_error
            else -> R.string.status_idle to R.drawable.bg_status_idle
        }
        b.statusText.setText(text)
        b.statusText.setBackgroundResource(background)
        val active = playerActive()
        b.playBtn.setImageResource(if (active) R.drawable.ic_pause else R.drawable.ic_play)
        b.playBtn.contentDescription = getString(if (active) R.string.pause else R.string.play)
    }

    /** Connecting, playing or reconnecting: the play button pauses. */
    private fun playerActive() = playerState != RadioService.IDLE && playerState != RadioService.ERROR

    /** Mute sends volume 0 and unmute the bar's volume. */
    private fun setMuted(value: Boolean) {
        muted = value
        b.muteBtn.setImageResource(if (muted) R.drawable.ic_volume_off else R.drawable.ic_volume)
        b.muteBtn.contentDescription = getString(if (muted) R.string.unmute else R.string.mute)
        startService(Intent(this, RadioService::class.java).setAction(RadioConfig.ACTION_SET_VOLUME)
            .putExtra(RadioConfig.EXTRA_VOLUME, if (muted) 0f else b.volumeBar.progress / 100f))
    }

    /** On API 33 and later, the first play asks once for the notification permission. */
    private fun askNotifications() {
        val prefs = getSharedPreferences("radio", MODE_PRIVATE)
        if (Build.VERSION.SDK_INT < 33 || prefs.getBoolean(ASKED_NOTIFICATIONS, false)) return
        prefs.edit().putBoolean(ASKED_NOTIFICATIONS, true).apply()
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
    }

    /** The same file and key that WeatherActivity reads. */
    private fun themePrefs() = getSharedPreferences("radio_theme", MODE_PRIVATE)

    private fun applyTheme(next: RadioTheme) {
        theme = next
        b.root.setBackgroundColor(next.bg)
        b.glow.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(next.glow) }
        listOf(b.deck, b.reactCard, b.themeDots).forEach {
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
            if (title != this.title || artist != this.artist) {
                this.title = title
                this.artist = artist
                command(null)
            }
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
        private const val ASKED_NOTIFICATIONS = "asked_notifications"
        private const val MUTED = "muted"
    }
}
