// Stand-in server for the app's back ends, which can't be had here: one HTTPS server on port 443 of
// this machine that answers every name the app calls (stubs/hosts points them at 127.0.0.1, and
// the test JVM trusts its self-signed certificate). The sign-in service and the pet game are plain
// stand-ins; hearts, waves, now playing (from stubs/playlist.txt) and the forecast do the real
// work, and station.example serves the files that a test or a run puts in [station], as a static
// update host does. Tests may set its state directly.
package online.telvaren.radio.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

object StubServer {
    class User(val name: String, val password: String)

    class Pet(var owner: String) {
        var name = "ВОРОПАЙ"
        var ageDays = 0
        var hunger = 70
        var thirst = 70
        var mood = 70
        var energy = 70
        var hygiene = 70
        var waste = 20
        var health = 80
        var asleep = false
        var alive = true
        var message = "Воропай вылупился!"

        fun json(): JSONObject = JSONObject().put("name", name).put("age_days", ageDays)
            .put("stage", if (ageDays < 3) "baby" else "young").put("stage_label", if (ageDays < 3) "маленький" else "подросток")
            .put("hunger", hunger).put("thirst", thirst).put("mood", mood).put("energy", energy)
            .put("hygiene", hygiene).put("waste", waste).put("health", health)
            .put("asleep", asleep).put("alive", alive).put("message", message)
    }

    class Heart(val id: Long, val cid: String, val n: Int)
    class Wave(val id: Long, val cid: String, val at: Long)

    /** Users by email, signed-in emails by token, pets by email. */
    val users = ConcurrentHashMap<String, User>()
    val tokens = ConcurrentHashMap<String, String>()
    val pets = ConcurrentHashMap<String, Pet>()

    /** Hearts and waves in the order sent, and when each cid was last on hearts.php. */
    val hearts = CopyOnWriteArrayList<Heart>()
    val waves = CopyOnWriteArrayList<Wave>()
    val seen = ConcurrentHashMap<String, Long>()
    @Volatile var total = 0L
    @Volatile var fireworksAt = 0L
    @Volatile var fireworksTs = 0L
    private val ids = AtomicLong()

    private var server: HttpsServer? = null

    /** The folder that station.example serves (app-update.json and the APKs it names). */
    val station = File("target/station")

    @Synchronized
    fun start() {
        if (server != null) return
        val keys = KeyStore.getInstance("PKCS12")
        File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { keys.load(it, PASSWORD) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD) }
        val tls = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
            createContext("/") { ex -> ex.use { handle(it) } }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    fun reset() {
        users.clear(); tokens.clear(); pets.clear()
        hearts.clear(); waves.clear(); seen.clear()
        total = 0; fireworksAt = 0; fireworksTs = 0
        station.deleteRecursively()
        station.mkdirs()
    }

    /** Adds n hearts from cid; passing a multiple of 1000 starts fireworks. */
    @Synchronized
    fun heart(cid: String, n: Int) {
        seen[cid] = System.currentTimeMillis()
        hearts += Heart(ids.incrementAndGet(), cid, n)
        val before = total
        total += n
        if (total / 1000 > before / 1000) {
            fireworksAt = total / 1000 * 1000
            fireworksTs = System.currentTimeMillis()
        }
    }

    /** Lists a wave from cid and answers 0, or the seconds left while its last wave is under 60 s old. */
    @Synchronized
    fun wave(cid: String): Long {
        val now = System.currentTimeMillis()
        val wait = waves.lastOrNull { it.cid == cid }?.let { 60_000 - (now - it.at) } ?: 0
        if (wait > 0) return (wait + 999) / 1000
        waves += Wave(ids.incrementAndGet(), cid, now)
        return 0
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestHeaders.getFirst("Host") == "station.example") {
            val file = File(station, path.removePrefix("/"))
            if (!file.isFile) return ex.sendResponseHeaders(404, -1)
            ex.sendResponseHeaders(200, file.length())
            file.inputStream().use { it.copyTo(ex.responseBody) }
            return
        }
        val (status, body) = when {
            path.startsWith("/api/auth/") -> auth(path.removePrefix("/api/auth/"), JSONObject(ex.body().ifBlank { "{}" }), ex)
            path == "/api/pet.php" -> pet(ex)
            path == "/v1/forecast" -> 200 to forecast(query(ex.requestURI.rawQuery))
            path == "/api/hearts.php" -> 200 to hearts(ex)
            path == "/api/waves.php" -> 200 to query(ex.body())["cid"].orEmpty().let { cid ->
                val wait = wave(cid)
                if (wait > 0) JSONObject().put("ok", false).put("limited", true).put("retryAfter", wait) else ok().second
            }
            path == "/api/now.php" -> 200 to now()
            else -> 404 to JSONObject().put("ok", false).put("error", "not found")
        }
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun auth(endpoint: String, req: JSONObject, ex: HttpExchange): Pair<Int, JSONObject> {
        val email = req.optString("email").trim().lowercase()
        val password = req.optString("password")
        return when (endpoint) {
            "register.php" -> {
                val name = req.optString("name").trim()
                when {
                    name.isEmpty() || email.isEmpty() || password.isEmpty() -> fail(400, "Заполните имя, почту и пароль")
                    users.putIfAbsent(email, User(name, password)) != null -> fail(409, "Этот адрес уже зарегистрирован")
                    else -> ok()
                }
            }
            "login.php" -> {
                val user = users[email]
                if (user == null || user.password != password) fail(401, "Неверная почта или пароль")
                else {
                    val token = UUID.randomUUID().toString()
                    tokens[token] = email
                    ok().apply { second.put("token", token).put("user", JSONObject().put("email", email).put("name", user.name)) }
                }
            }
            "resend.php" -> if (users.containsKey(email)) ok() else fail(404, "Адрес не зарегистрирован")
            "logout.php" -> { bearer(ex)?.let { tokens.remove(it) }; ok() }
            else -> fail(404, "not found")
        }
    }

    private fun pet(ex: HttpExchange): Pair<Int, JSONObject> {
        val email = bearer(ex)?.let { tokens[it] } ?: return fail(401, "Нужно войти в аккаунт")
        val pet = pets.getOrPut(email) { Pet(email) }
        if (ex.requestMethod == "POST") {
            val action = JSONObject(ex.body()).optString("action")
            val error = when {
                action !in ACTIONS -> "Неизвестное действие"
                !pet.alive && action != "new_life" -> "Воропай ушёл — начните новую жизнь"
                pet.alive && pet.asleep && action != "wake" -> "Воропай спит"
                else -> null
            }
            if (error != null) return fail(409, error)
            care(pet, action)
        }
        val current = pets.getValue(email)
        val leaders = JSONArray()
        pets.values.sortedByDescending { it.ageDays }.forEach {
            leaders.put(JSONObject().put("name", users[it.owner]?.name ?: "Слушатель").put("age_days", it.ageDays).put("alive", it.alive))
        }
        return ok().apply { second.put("pet", current.json()).put("leaders", leaders) }
    }

    private fun care(pet: Pet, action: String) {
        fun up(v: Int, by: Int) = (v + by).coerceIn(0, 100)
        when (action) {
            "feed" -> { pet.hunger = up(pet.hunger, 25); pet.waste = up(pet.waste, 15); pet.message = "Воропай поел" }
            "drink" -> { pet.thirst = up(pet.thirst, 30); pet.message = "Воропай попил" }
            "play" -> { pet.mood = up(pet.mood, 20); pet.energy = up(pet.energy, -15); pet.message = "Воропай наигрался" }
            "sleep" -> { pet.asleep = true; pet.message = "Воропай уснул" }
            "wake" -> { pet.asleep = false; pet.energy = 100; pet.message = "Воропай проснулся" }
            "clean" -> { pet.waste = 0; pet.message = "В доме чисто" }
            "wash" -> { pet.hygiene = 100; pet.message = "Воропай чистый" }
            "treat" -> { pet.mood = up(pet.mood, 10); pet.hunger = up(pet.hunger, 5); pet.message = "Воропай доволен" }
            "new_life" -> pets[pet.owner] = Pet(pet.owner).also { it.message = "Новая жизнь началась" }
        }
        pet.health = (pet.hunger + pet.thirst + pet.hygiene + 100 - pet.waste) / 4
    }

    private fun hearts(ex: HttpExchange): JSONObject {
        val out = ok().second
        if (ex.requestMethod == "POST") {
            val form = query(ex.body())
            heart(form["cid"].orEmpty(), form["n"]?.toIntOrNull() ?: 1)
        } else {
            val q = query(ex.requestURI.rawQuery)
            q["cid"]?.let { seen[it] = System.currentTimeMillis() }
            val since = q["since"]?.toLongOrNull() ?: 0
            val waveSince = q["waveSince"]?.toLongOrNull() ?: 0
            out.put("events", JSONArray(hearts.filter { it.id > since }.map { JSONObject().put("id", it.id).put("cid", it.cid).put("n", it.n) }))
            out.put("waves", JSONArray(waves.filter { it.id > waveSince }.map { JSONObject().put("id", it.id).put("cid", it.cid) }))
        }
        out.put("total", total).put("now", System.currentTimeMillis())
        if (fireworksAt > 0) out.put("fireworksAt", fireworksAt).put("fireworksTs", fireworksTs)
        return out
    }

    /** The playlist entry of the current three minutes, and the cids on hearts.php in the last 30 s. */
    private fun now(): JSONObject {
        val playlist = File("stubs/playlist.txt").readLines().filter { '\t' in it && !it.startsWith("#") }
        val (artist, title) = playlist[(System.currentTimeMillis() / 180_000 % playlist.size).toInt()].split('\t')
        val icy = if (title.isBlank() || title == "Прямой эфир") artist else "$artist - $title"
        val listeners = seen.values.count { it > System.currentTimeMillis() - 30_000 }
        return JSONObject().put("title", title).put("artist", artist).put("icy", "StreamTitle='$icy';").put("listeners", listeners)
    }

    private fun forecast(q: Map<String, String>): JSONObject {
        val days = q["forecast_days"]?.toIntOrNull() ?: 7
        val latitude = q["latitude"]?.toDoubleOrNull() ?: 0.0
        val today = LocalDate.now(ZoneId.of(q["timezone"] ?: "UTC"))
        val daily = JSONObject()
        val time = JSONArray(); val code = JSONArray(); val max = JSONArray(); val min = JSONArray(); val rain = JSONArray()
        // Every value in this loop comes from the date and the latitude alone (a sine over the day
        // of year for temperature, the day of year for weather code and rain chance), and the
        // longitude is never read, unlike a real forecast service, whose answer is weather data
        // for the place asked. For example, at latitude 50 on day 201 the sine is about 1, so warm
        // is about 30 - 25 + 8 = 13.0, giving a max of 13.0 and a min of 5.0.
        for (i in 0 until days) {
            val day = today.plusDays(i.toLong())
            time.put(day.toString())
            code.put(CODES[day.dayOfYear % CODES.size])
            val warm = 30.0 - latitude / 2 + 8 * Math.sin(2 * Math.PI * (day.dayOfYear - 110) / 365.0)
            max.put(Math.round(warm * 10) / 10.0)
            min.put(Math.round((warm - 8) * 10) / 10.0)
            rain.put(day.dayOfYear * 37 % 100)
        }
        q["daily"].orEmpty().split(',').forEach { field ->
            when (field) {
                "weather_code" -> daily.put(field, code)
                "temperature_2m_max" -> daily.put(field, max)
                "temperature_2m_min" -> daily.put(field, min)
                "precipitation_probability_max" -> daily.put(field, rain)
            }
        }
        return JSONObject().put("latitude", latitude).put("daily", daily.put("time", time))
    }

    private fun ok() = 200 to JSONObject().put("ok", true)
    private fun fail(status: Int, error: String) = status to JSONObject().put("ok", false).put("error", error)
    private fun bearer(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.takeIf { it.isNotBlank() }
    private fun HttpExchange.body() = requestBody.bufferedReader().use { it.readText() }
    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private val PASSWORD = "changeit".toCharArray()
    private val ACTIONS = setOf("feed", "drink", "play", "sleep", "wake", "clean", "wash", "treat", "new_life")
    private val CODES = intArrayOf(0, 1, 2, 3, 45, 61, 71, 95)
}
