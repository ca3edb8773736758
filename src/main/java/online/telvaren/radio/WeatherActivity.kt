/*
 * Shows a seven-day forecast screen. onCreate reads the saved theme, colours the fixed views and
 * starts loadWeather. loadWeather fetches JSON on a background thread and hands the parsed object,
 * or null on any failure, to render on the UI thread. render rebuilds the list as one themed card
 * per day, using weather for the icon and label and card and dp for styling. theme is loaded
 * before the fetch starts, so render can rely on it.
 */
package online.telvaren.radio

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject

class WeatherActivity : AppCompatActivity() {
    private lateinit var list: LinearLayout
    private lateinit var status: TextView
    private lateinit var theme: RadioTheme
    /**
     * One worker thread runs fetches one after another; onDestroy shuts it down.
     */
    private val io = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather)
        list = findViewById(R.id.weatherList)
        status = findViewById(R.id.weatherStatus)
        // Falls back to RadioTheme.DEFAULT when no theme id is stored in the private preferences.
        theme = RadioTheme.byId(getSharedPreferences("radio_theme", MODE_PRIVATE).getString(RadioTheme.PREF, RadioTheme.DEFAULT))

        findViewById<LinearLayout>(R.id.weatherRoot).setBackgroundColor(theme.bg)
        findViewById<TextView>(R.id.weatherTitle).setTextColor(theme.accent)
        findViewById<TextView>(R.id.weatherSubtitle).setTextColor(theme.muted)
        status.setTextColor(theme.accentSoft)

        loadWeather()
    }

    private fun loadWeather() {
        io.execute {
            var out: JSONObject? = null
            try {
                val url = URL("https://api.open-meteo.com/v1/forecast?latitude=55.1409&longitude=27.2043&daily=weather_code,temperature_2m_max,temperature_2m_min,precipitation_probability_max&timezone=Europe%2FMinsk&forecast_days=7")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 12000
                conn.readTimeout = 12000
                conn.setRequestProperty("Accept", "application/json")
                // The body is read whole before parsing, and disconnect sits in finally so the
                // connection is released even when reading or parsing throws. An error status
                // makes inputStream throw, which ends in the catch with out still null.
                out = try { JSONObject(conn.inputStream.bufferedReader().use { it.readText() }) } finally { conn.disconnect() }
            } catch (_: Exception) {
            }
            // Runs whether or not the fetch succeeded, so render is called every time, with null
            // meaning failure.
            runOnUiThread { render(out) }
        }
    }

    private fun render(data: JSONObject?) {
        if (data == null) {
            status.text = "Не удалось обновить прогноз"
            return
        }
        // Stopping here when daily or time is missing happens before removeAllViews, so earlier
        // cards stay on screen.
        val daily = data.optJSONObject("daily") ?: run {
            status.text = "Нет данных"
            return
        }
        val dates = daily.optJSONArray("time") ?: run {
            status.text = "Нет данных"
            return
        }
        // These arrays are optional. A missing codes array gives -1, which gets the fallback
        // label, and missing temperature or rain arrays print 0.
        val codes = daily.optJSONArray("weather_code")
        val max = daily.optJSONArray("temperature_2m_max")
        val min = daily.optJSONArray("temperature_2m_min")
        val rain = daily.optJSONArray("precipitation_probability_max")
        list.removeAllViews()
        // The row count follows the time array only.
        for (i in 0 until dates.length()) {
            val code = codes?.optInt(i) ?: -1
            val weather = weather(code)
            // Later days keep the last five characters, so a yyyy-MM-dd value shows as MM-dd.
            val day = when (i) {
                0 -> "Сегодня"
                1 -> "Завтра"
                else -> dates.optString(i).takeLast(5)
            }
            // toInt truncates toward zero, so 21.7 prints 21° and -3.6 prints -3°.
            val topLine = "$day    ${weather.first}    ${max?.optDouble(i)?.toInt() ?: 0}° / ${min?.optDouble(i)?.toInt() ?: 0}°"
            val bottomLine = "${weather.second} · осадки ${rain?.optInt(i) ?: 0}%"
            val col = TextView(this).apply {
                text = topLine + "\n" + bottomLine
                textSize = 15f
                setTextColor(theme.ink)
                setLineSpacing(3f, 1f)
                setPadding(dp(14), dp(11), dp(14), dp(11))
                background = card()
                gravity = Gravity.CENTER_VERTICAL
            }
            list.addView(col, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp(8)
            })
        }
        status.text = "Обновлено · 7 дней"
    }

    /**
     * Maps condition codes to an icon and label pair. Any unlisted code, including the -1 used
     * when codes are missing, gets the generic fallback.
     */
    private fun weather(code: Int): Pair<String, String> {
        return when (code) {
            0 -> "☀️" to "ясно"
            1 -> "🌤️" to "в основном ясно"
            2 -> "⛅" to "облачно"
            3 -> "☁️" to "пасмурно"
            45, 48 -> "🌫️" to "туман"
            51, 53, 55 -> "🌦️" to "морось"
            61, 63, 65, 80, 81, 82 -> "🌧️" to "дождь"
            66, 67 -> "🌨️" to "ледяной дождь"
            71, 73, 75, 77, 85, 86 -> "❄️" to "снег"
            95, 96, 99 -> "⛈️" to "гроза"
            else -> "🌡️" to "переменная погода"
        }
    }

    /**
     * Builds a new drawable on each call, so every row gets its own background instance.
     */
    private fun card() = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = dp(14).toFloat()
        setColor(theme.card)
        setStroke(dp(1), theme.line)
    }

    /**
     * Truncates after scaling, so 14 dp at density 2.75 is 38.5, giving 38 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    override fun onDestroy() {
        // Interrupts a running fetch and drops queued ones before the activity is torn down.
        io.shutdownNow()
        super.onDestroy()
    }
}
