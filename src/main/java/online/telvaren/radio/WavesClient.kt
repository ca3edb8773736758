/*
 * Sends one «hello» POST for a client id on a background executor and reports the result through
 * the main-thread handler. send checks the local cooldown first, then the in-flight flag, and only
 * then hands postWave to io. postWave parses the JSON reply and updates nextOkAt, which remainSec
 * reads. After success, further sends are refused for 60 s; after a server limit, for retryAfter
 * seconds. Network errors, non-2xx codes and non-JSON bodies fire no callback and leave the
 * cooldown unchanged.
 */
package online.telvaren.radio

import android.os.Handler
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

/**
 * Мини-клиент кнопки «Привет»: POST /api/waves.php
 * - при ограничении сервером — сообщает, сколько секунд осталось ждать (не более 60s).
 */
class WavesClient(
    private val cid: String,
    private val io: ExecutorService,
    private val main: Handler,
    private val onOk: () -> Unit,
    private val onLimited: (Int) -> Unit,
) {
    /**
     * Set while a request is queued or running; send's finally block clears it even when postWave
     * throws, so a failure never blocks later taps.
     */
    private val sending = AtomicBoolean(false)
    private val nextOkAt = AtomicLong(0L)
    companion object { private const val COOLDOWN_MS = 60_000L }

    /** Сколько секунд ожидания осталось (0 = можно слать). */
    fun remainSec(): Int {
        val r = nextOkAt.get() - System.currentTimeMillis()
        if (r <= 0L) return 0
        // Rounds up to whole seconds: 1500 ms left gives 2, and 1 ms gives 1, so a positive
        // remainder never reports 0.
        return ((r + 999L) / 1000L).toInt().coerceAtLeast(1)
    }

    fun send() {
        val rem = remainSec()
        if (rem > 0) { main.post { onLimited(rem) }; return }
        // уже в полёте — не дублируем
        if (!sending.compareAndSet(false, true)) return
        // The compareAndSet above claims the flag before queueing, so two quick taps cannot both
        // start a request.
        io.execute { try { postWave() } finally { sending.set(false) } }
    }

    private fun postWave() {
        val body = "cid=$cid"
        var c: HttpURLConnection? = null
        try {
            c = (URL(RadioConfig.WAVES_URL).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 4500; readTimeout = 4500
                useCaches = false; doOutput = true
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Cache-Control", "no-store")
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                setRequestProperty("User-Agent", "RadioApp.example/1.7.3 (Android radio)")
            }
            c.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = c.responseCode
            if (code in 200..299) {
                val txt = c.inputStream.bufferedReader().use { it.readText() }
                if (txt.isNotBlank() && txt.trimStart().startsWith("{")) {
                    val o = JSONObject(txt)
                    // The reply counts as limited if limited is true or ok is absent or false.
                    // retryAfter defaults to 60 and is clamped to 1..60, so 120 becomes 60 and 0
                    // becomes 1.
                    if (o.optBoolean("limited", false) || !o.optBoolean("ok", false)) {
                        val ra = o.optInt("retryAfter", 60).coerceIn(1, 60)
                        nextOkAt.set(System.currentTimeMillis() + ra * 1000L)
                        main.post { onLimited(ra) }
                    } else {
                        nextOkAt.set(System.currentTimeMillis() + COOLDOWN_MS)
                        main.post { onOk() }
                    }
                }
            }
        } catch (_: Exception) {
            // сеть/таймаут — молча, следующий тап попробует снова
        } finally { try { c?.disconnect() } catch (_: Exception) {} }
    }
}
