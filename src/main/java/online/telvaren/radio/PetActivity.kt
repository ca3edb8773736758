/*
 * Shows a virtual pet loaded from a remote JSON API, lets a signed-in user send care actions to
 * it, and runs a small note-catching game. onResume loads the state with a GET, and each care
 * button disables the action buttons and posts its action name; both go through request, which
 * works on one background thread and hands a Result back to the main thread. A pet from a
 * successful reply is kept in shownPet and drawn by render, which sets the stat bars and which
 * buttons are enabled or visible; on a failure the error text is shown and the last pet is
 * redrawn. The game moves three note buttons on a main-thread timer and sends the play action
 * after eight catches.
 */
package online.telvaren.radio

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

class PetActivity : AppCompatActivity() {
    /**
     * pet is null whenever the request failed or the server did not report ok, and error then
     * holds the text to show; on success error is empty.
     */
    private data class Result(val pet: JSONObject?, val leaders: JSONArray?, val error: String)

    /**
     * A single thread runs requests one at a time, in the order they were queued.
     */
    private val io = Executors.newSingleThreadExecutor()
    private lateinit var message: TextView
    private lateinit var error: TextView
    private lateinit var account: Button
    private lateinit var petFace: VoropayView
    private lateinit var actions: List<Button>
    private lateinit var gameStart: Button
    private lateinit var notes: List<Button>
    private lateinit var gameArena: FrameLayout
    private lateinit var gameHint: TextView
    private lateinit var leaders: TextView
    /**
     * Bound to the main looper, so noteMover can touch views directly.
     */
    private val gameHandler = Handler(Looper.getMainLooper())
    private var gameRunning = false
    private var notesCaught = 0
    /**
     * Last pet from a successful reply; failed replies leave it unchanged so render can redraw it.
     */
    private var shownPet: JSONObject? = null
    /**
     * Repeats every 480 ms while gameRunning is true; clearing that flag stops it after at most
     * one more tick, and removeCallbacks stops it at once.
     */
    private val noteMover = object : Runnable {
        override fun run() {
            if (!gameRunning) return
            notes.forEach(::moveNote)
            gameHandler.postDelayed(this, 480L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pet)
        message = findViewById(R.id.petMessage)
        error = findViewById(R.id.petError)
        account = findViewById(R.id.petAccount)
        petFace = findViewById(R.id.petFace)
        // Includes the new-life button, so every blanket enable or disable of actions also covers
        // it until render sets it on its own.
        actions = listOf(R.id.petFeed, R.id.petDrink, R.id.petPlay, R.id.petSleep, R.id.petWake, R.id.petClean, R.id.petWash, R.id.petTreat, R.id.petNewLife).map { findViewById(it) }
        account.setOnClickListener { startActivity(Intent(this, AccountActivity::class.java)) }
        // Each string is sent as the action field of the POST body.
        bind(R.id.petFeed, "feed"); bind(R.id.petDrink, "drink"); bind(R.id.petPlay, "play")
        bind(R.id.petSleep, "sleep"); bind(R.id.petWake, "wake"); bind(R.id.petClean, "clean")
        bind(R.id.petWash, "wash"); bind(R.id.petTreat, "treat"); bind(R.id.petNewLife, "new_life")

        gameStart = findViewById(R.id.petGameStart)
        notes = listOf(R.id.petNote, R.id.petNote2, R.id.petNote3).map { findViewById(it) }
        gameArena = findViewById(R.id.petGameArena)
        gameHint = findViewById(R.id.petGameHint)
        leaders = findViewById(R.id.petLeaders)
        gameStart.setOnClickListener { startGame() }
        notes.forEach { note -> note.setOnClickListener { catchNote(note) } }
    }

    /**
     * Runs on every return to the screen, so state changed elsewhere, such as signing in through
     * the account screen, is picked up.
     */
    override fun onResume() { super.onResume(); load() }
    /**
     * Gives an empty string when no token is stored, which load and startGame treat as signed out.
     */
    private fun token() = getSharedPreferences("radio_account", MODE_PRIVATE).getString("token", "").orEmpty()

    private fun load() {
        // Signed out: the account button is offered and no request is sent.
        if (token().isBlank()) {
            message.setText(R.string.pet_login_needed)
            account.visibility = View.VISIBLE
            actions.forEach { it.isEnabled = false }
            return
        }
        account.visibility = View.GONE
        actions.forEach { it.isEnabled = true }
        request(null)
    }

    private fun bind(id: Int, action: String) = findViewById<Button>(id).setOnClickListener { care(action) }

    private fun care(action: String) {
        // Turning the buttons off until the reply arrives keeps more taps from queueing further
        // actions behind this one.
        actions.forEach { it.isEnabled = false }
        request(action)
    }

    // GET loads the pet state; POST sends a care action. Any failure shows the network error.
    private fun request(action: String?) {
        io.execute {
            val result = runCatching {
                val connection = URL("https://pet-radio.example/api/pet.php").openConnection() as HttpURLConnection
                connection.requestMethod = if (action == null) "GET" else "POST"
                connection.connectTimeout = 12_000
                connection.readTimeout = 12_000
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("User-Agent", "pet-radio.example/2.2.2 (Android radio)")
                connection.setRequestProperty("Authorization", "Bearer ${token()}")
                if (action != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { it.write(JSONObject().put("action", action).toString()) }
                }
                // Non-2xx replies are read from the error stream, so a JSON error body from the
                // server can still supply its message. An empty body makes JSONObject throw, which
                // ends in the network error below.
                val text = (if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
                val json = JSONObject(text); connection.disconnect()
                // The server must set ok to true; without an error field the generic network
                // message is used.
                if (json.optBoolean("ok")) Result(json.optJSONObject("pet"), json.optJSONArray("leaders"), "")
                else Result(null, null, json.optString("error", getString(R.string.account_network_error)))
            }.getOrElse { Result(null, null, getString(R.string.account_network_error)) }
            runOnUiThread {
                // This coarse re-enable comes first; render() then narrows it by the alive and
                // asleep state, on a failure by the pet last shown.
                actions.forEach { it.isEnabled = token().isNotBlank() }
                val pet = result.pet
                if (pet == null) {
                    error.text = result.error
                    // With no pet shown yet, the buttons stay as the coarse re-enable left them.
                    shownPet?.let(::render)
                    return@runOnUiThread
                }
                error.text = ""
                shownPet = pet
                render(pet)
                // Leaders are only redrawn on success, so a failure keeps the previous list.
                renderLeaders(result.leaders)
            }
        }
    }

    private fun render(pet: JSONObject) {
        val hunger = pet.optInt("hunger").coerceIn(0, 100)
        val thirst = pet.optInt("thirst").coerceIn(0, 100)
        val mood = pet.optInt("mood").coerceIn(0, 100)
        val energy = pet.optInt("energy").coerceIn(0, 100)
        val hygiene = pet.optInt("hygiene").coerceIn(0, 100)
        // Home cleanliness is the inverse of the waste level
        val home = (100 - pet.optInt("waste", 100)).coerceIn(0, 100)
        val health = pet.optInt("health").coerceIn(0, 100)
        val asleep = pet.optBoolean("asleep")
        val alive = pet.optBoolean("alive", true)
        findViewById<TextView>(R.id.petName).text = pet.optString("name", "ВОРОПАЙ")
        message.text = pet.optString("message")
        findViewById<TextView>(R.id.petAge).text = "Возраст: ${pet.optInt("age_days")} лет · ${pet.optString("stage_label", "маленький")}"
        setStat(R.id.petHealth, R.id.petHealthValue, health)
        findViewById<ProgressBar>(R.id.petHunger).progress = hunger
        setStat(R.id.petThirst, R.id.petThirstValue, thirst)
        findViewById<ProgressBar>(R.id.petMood).progress = mood
        findViewById<ProgressBar>(R.id.petEnergy).progress = energy
        setStat(R.id.petHygiene, R.id.petHygieneValue, hygiene)
        setStat(R.id.petHome, R.id.petHomeValue, home)
        findViewById<TextView>(R.id.petHungerValue).text = "$hunger%"
        findViewById<TextView>(R.id.petMoodValue).text = "$mood%"
        findViewById<TextView>(R.id.petEnergyValue).text = "$energy%"
        petFace.setState(pet.optString("stage", "baby"), asleep, alive, mood)
        // A dead pet disables everything; a sleeping pet leaves only the wake button enabled.
        actions.forEach { it.isEnabled = alive && (!asleep || it.id == R.id.petWake) }
        findViewById<Button>(R.id.petSleep).visibility = if (asleep) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.petWake).visibility = if (asleep) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.petNewLife).visibility = if (alive) View.GONE else View.VISIBLE
        // Must come after the blanket line above, which disables this button when the pet is dead;
        // only a dead pet can start a new life.
        findViewById<Button>(R.id.petNewLife).isEnabled = !alive
        // Also re-enables the start button once a game ends and the play action's reply is
        // rendered.
        gameStart.isEnabled = alive && !asleep && !gameRunning
    }

    private fun renderLeaders(items: JSONArray?) {
        if (items == null || items.length() == 0) {
            leaders.text = "Воропаи слушателей\nПока нет записей — вы можете стать первым."
            return
        }
        val text = StringBuilder("Воропаи слушателей\n")
        // At most the first five entries are listed; entries that are not objects are skipped but
        // still use up their rank number.
        for (i in 0 until minOf(items.length(), 5)) {
            val item = items.optJSONObject(i) ?: continue
            text.append(i + 1).append(". ").append(item.optString("name", "Слушатель"))
                .append(" — ").append(item.optInt("age_days")).append(" лет")
                .append(if (item.optBoolean("alive")) " · растит сейчас" else " · прожил")
            // Puts a line break between entries but not after the fifth or last one.
            if (i + 1 < minOf(items.length(), 5)) text.append('\n')
        }
        leaders.text = text.toString()
    }

    private fun setStat(barId: Int, valueId: Int, value: Int) {
        findViewById<ProgressBar>(barId).progress = value
        findViewById<TextView>(valueId).text = "$value%"
    }

    private fun startGame() {
        // The enabled check relies on render, so the game cannot start for a dead or sleeping pet
        // or before any pet has been shown.
        if (gameRunning || token().isBlank() || !gameStart.isEnabled) return
        gameRunning = true
        notesCaught = 0
        gameStart.isEnabled = false
        gameStart.text = "Ловим ноты…"
        gameHint.text = "Поймано нот: 0 из 8 · ловите сразу три ноты!"
        notes.forEach { it.visibility = View.VISIBLE }
        // Posting through a view queues the first move on the main thread instead of running it
        // inside the click.
        notes.first().post { noteMover.run() }
    }

    private fun moveNote(note: Button) {
        // Skips the move while the arena is not yet laid out or is too small, which also keeps the
        // nextInt bounds below at least 1.
        if (gameArena.width <= note.width || gameArena.height <= note.height) return
        val layout = note.layoutParams as FrameLayout.LayoutParams
        // For example, an arena 600 wide and a note 100 wide give a left margin from 0 to 499.
        layout.leftMargin = Random.nextInt(gameArena.width - note.width)
        layout.topMargin = Random.nextInt(gameArena.height - note.height)
        note.layoutParams = layout
        note.animate().rotationBy(if (Random.nextBoolean()) 18f else -18f).setDuration(360L).start()
    }

    private fun catchNote(note: Button) {
        if (!gameRunning) return
        notesCaught++
        gameHint.text = "Поймано нот: $notesCaught из 8"
        // The eighth catch ends the game and sends play like a care button would, which disables
        // the actions until the reply.
        if (notesCaught >= 8) {
            gameRunning = false
            gameHandler.removeCallbacks(noteMover)
            notes.forEach { it.visibility = View.GONE }
            gameStart.text = "Начать игру"
            gameHint.text = "Все ноты пойманы! Воропай в восторге."
            care("play")
        } else moveNote(note)
    }

    /**
     * Stops the timer and interrupts any request still queued or running on the background thread.
     */
    override fun onDestroy() { gameHandler.removeCallbacks(noteMover); io.shutdownNow(); super.onDestroy() }
}
