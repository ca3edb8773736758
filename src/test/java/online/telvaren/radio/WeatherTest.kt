/*
 * Opens WeatherActivity with StubServer running or stopped, waits until the status line is filled,
 * then checks the message, the seven day rows and the colours of the saved theme.
 */
package online.telvaren.radio

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import android.widget.TextView
import online.telvaren.radio.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    private fun open() = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
    private fun WeatherActivity.status() = findViewById<TextView>(R.id.weatherStatus).text.toString()

    @Test
    fun showsSevenDaysInTheSavedTheme() {
        StubServer.start()
        // commit writes synchronously, so the neon theme is stored before the activity is built
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("radio_theme", Context.MODE_PRIVATE)
            .edit().putString(RadioTheme.PREF, "neon").commit()
        val weather = open()
        // A non-empty status marks the end of the fetch, and on success it names seven days.
        waitUntil { weather.status().isNotEmpty() }
        assertEquals("Обновлено · 7 дней", weather.status())
        val list = weather.findViewById<LinearLayout>(R.id.weatherList)
        assertEquals(7, list.childCount)
        // The first two rows begin with the today and tomorrow labels.
        assertTrue((list.getChildAt(0) as TextView).text.startsWith("Сегодня"))
        assertTrue((list.getChildAt(1) as TextView).text.startsWith("Завтра"))
        val neon = RadioTheme.byId("neon")
        // The root background and the title colour must both come from the neon theme.
        assertEquals(neon.bg, (weather.findViewById<LinearLayout>(R.id.weatherRoot).background as ColorDrawable).color)
        assertEquals(neon.accent, weather.findViewById<TextView>(R.id.weatherTitle).currentTextColor)
    }

    @Test
    fun unreachableServerSaysSo() {
        StubServer.stop()
        val weather = open()
        waitUntil { weather.status().isNotEmpty() }
        // With no server running, the status reports that the forecast could not be updated.
        assertEquals("Не удалось обновить прогноз", weather.status())
        StubServer.start()
    }
}
