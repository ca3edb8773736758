/*
 * Keeps a shared heart counter in sync with the server. While running, a main-thread tick every
 * 700 ms queues a GET on the io executor, and send posts a local heart, retrying once on failure.
 * Both responses go through applyPayload, which posts the total and fireworks callbacks back to
 * the main Handler; only poll responses deliver other clients' bursts and waves. The atomic
 * running flag is shared by both threads: start must come before any polling or remote delivery,
 * and stop silences ticks and callbacks that are still queued.
 */
package online.telvaren.radio

import android.content.SharedPreferences
import android.os.Handler
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

/** Синхронные сердечки (hearts.php), размер пульса в диапазоне [1..3]. */
class HeartsClient(
        private val cid: String,
        private val io: ExecutorService,
        private val main: Handler,
        private val onRemoteBurst: (n: Int) -> Unit,
        private val onTotal: (Long) -> Unit,
        /**
         * Фейерверк из ответа `hearts.php`: все три параметра приходят
         * в одном ответе, `now` — серверное время этого ответа.
         * Вызывается на главном потоке, только пока клиент запущен.
         */
        private val onFireworks: (fireworksAt: Long, fireworksTs: Long, now: Long) -> Unit,
        /**
         * Вызывается на главном потоке, если в ответе пришли чужие волны
         * (`waves`); несколько волн в одном ответе дают один вызов.
         */
        private val onRemoteWave: () -> Unit,
) {
    /**
     * Callbacks posted before a stop check this again, so they do not fire after it.
     */
    private val running = AtomicBoolean(false)
    /**
     * Highest event id seen so far, sent as since so that a poll asks only for newer events.
     */
    private val lastId = AtomicLong(0)
    private val lastWaveId = AtomicLong(0)
    /**
     * Each tick queues a poll without waiting for the last one, so polls can overlap when a
     * request takes longer than POLL_MS.
     */
    private val pollTick = object : Runnable {
        override fun run() {
            if (!running.get()) return
            io.execute { pollOnce() }
            main.postDelayed(this, POLL_MS)
        }
    }

    fun start() {
        // getAndSet turns a second start into a no-op, so only one tick chain runs.
        if (running.getAndSet(true)) return
        // Drops any tick still queued, so the chain is never doubled.
        main.removeCallbacks(pollTick)
        main.post(pollTick)
    }
    fun stop() {
        running.set(false)
        main.removeCallbacks(pollTick)
    }

    fun send(n: Int) {
        // For example, 0 becomes 1 and 7 becomes 3.
        val payload = n.coerceIn(1, 3)
        io.execute {
            val ok = postHeart(payload)
            // Only one retry; a second false is dropped silently.
            if (!ok) postHeart(payload)
        }
    }

    private fun pollOnce() {
        if (!running.get()) return
        try {
            // The millisecond parameter makes each URL unique, alongside the no-cache settings in
            // open.
            val url = URL(
                "https://hearts.example/api/hearts.php?since=" + lastId.get()
                    + "&waveSince=" + lastWaveId.get() + "&_=" + System.currentTimeMillis()
            )
            val conn = open(url, "GET")
            try {
                // Returning inside try still runs finally, so the connection is closed.
                if (conn.responseCode !in 200..299) return
                val body = conn.inputStream.bufferedReader().readText()
                applyPayload(body, fromPost = false)
            } finally {
                conn.disconnect()
            }
        } catch (_: Exception) {
        }
    }

    private fun postHeart(n: Int): Boolean {
        var conn: HttpURLConnection? = null
        return try {
            conn = open(URL("https://hearts.example/api/hearts.php"), "POST")
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            val form = "cid=" + cid + "&n=" + n
            conn.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
            // A non-2xx status counts as failure, which makes send retry.
            if (conn.responseCode !in 200..299) return false
            val body = conn.inputStream.bufferedReader().readText()
            applyPayload(body, fromPost = true)
            true
        } catch (e: Exception) {
            false
        } finally {
            conn?.disconnect()
        }
    }

    private fun applyPayload(body: String, fromPost: Boolean) {
        if (body.isBlank()) return
        // A body that does not start as an object is skipped; a malformed object still throws, and
        // the caller's catch handles it.
        if (!body.trimStart().startsWith("{")) return
        val root = JSONObject(body)
        if (root.has("total")) {
            // A negative total is reported as 0.
            val total = root.optLong("total", 0L).coerceAtLeast(0L)
            main.post { onTotal(total) }
        }
        val fireworksAt = root.optLong("fireworksAt", 0L)
        val fireworksTs = root.optLong("fireworksTs", 0L)
        val serverNow = root.optLong("now", 0L)
        // A missing field reads as 0, which suppresses the callback.
        if (fireworksAt >= 1000L && fireworksTs > 0L) {
            main.post { if (running.get()) onFireworks(fireworksAt, fireworksTs, serverNow) }
        }
        // Events and waves are read only from polls, so both cursors advance along a single path.
        if (fromPost) return

        val events = root.optJSONArray("events")
        val bursts = mutableListOf<Int>()
        if (events != null) {
            for (i in 0 until events.length()) {
                val ev = events.optJSONObject(i) ?: continue
                val evId = ev.optLong("id", 0L)
                // The cursor also moves for this client's own events, so they are not fetched
                // again; ids 5, 9, 7 leave lastId at 9.
                if (evId > lastId.get()) lastId.set(evId)
                val evCid = ev.optString("cid")
                // An event is skipped as this client's own only when both cids are non-empty; an
                // event without a cid counts as remote.
                if (cid.isNotEmpty() && evCid.isNotEmpty() && evCid == cid) continue
                // A missing n counts as 1.
                bursts += ev.optInt("n", 1).coerceIn(1, 3)
            }
        }
        // waves — отдельный канал, не пункт в `bursts`: своя монотонная
        // лента `lastWaveId` и свой параметр `waveSince` в опросе.
        val waves = root.optJSONArray("waves")
        var incomingWaves = 0
        if (waves != null) {
            for (i in 0 until waves.length()) {
                val ev = waves.optJSONObject(i) ?: continue
                val evId = ev.optLong("id", 0L)
                if (evId > lastWaveId.get()) lastWaveId.set(evId)
                val evCid = ev.optString("cid")
                if (cid.isNotEmpty() && evCid.isNotEmpty() && evCid == cid) continue
                incomingWaves += 1
            }
        }
        // One post delivers all bursts in the order the server sent them.
        if (bursts.isNotEmpty() || incomingWaves > 0) {
            main.post {
                if (!running.get()) return@post
                for (b in bursts) onRemoteBurst(b)
                // Сколько бы чужих волн ни пришло, это один вызов.
                if (incomingWaves > 0) onRemoteWave()
            }
        }
    }

    /**
     * The 4.5 s connect and read timeouts bound how long one request can hold an io thread.
     */
    private fun open(url: URL, method: String): HttpURLConnection {
        return (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 4500
            readTimeout = 4500
            useCaches = false
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Cache-Control", "no-store")
            setRequestProperty("User-Agent", "HeartsApp.example/1.7.3 (Android radio)")
        }
    }

    companion object {
        private const val POLL_MS = 700L
        /**
         * Keeps a stored id of 8 to 32 letters, digits, underscores or hyphens. Otherwise it saves
         * and returns the first 16 hex characters of a random UUID.
         */
        fun ensureCid(prefs: SharedPreferences): String {
            val existing = prefs.getString(CID_KEY, "") ?: ""
            if (existing.matches(Regex("^[a-zA-Z0-9_-]{8,32}$"))) return existing
            val id = UUID.randomUUID().toString().replace("-", "").take(16)
            val safe = if (id.isBlank()) "and" + System.currentTimeMillis().toString(36) else id
            prefs.edit().putString(CID_KEY, safe).apply()
            return safe
        }
        private const val CID_KEY = "heart_cid"
    }
}
