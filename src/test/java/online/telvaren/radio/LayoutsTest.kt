package online.telvaren.radio

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import online.telvaren.radio.databinding.ActivityAccountBinding
import online.telvaren.radio.databinding.ActivityMainBinding
import online.telvaren.radio.databinding.ActivityPetBinding
import online.telvaren.radio.databinding.ActivityWeatherBinding
import online.telvaren.radio.databinding.DialogUpdateProgressBinding
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_TelvarenRadio))
        val main = ActivityMainBinding.inflate(inflater)
        assertSame(main.root, main.getRoot())
        ActivityAccountBinding.inflate(inflater)
        ActivityPetBinding.inflate(inflater)
        ActivityWeatherBinding.inflate(inflater)
        DialogUpdateProgressBinding.inflate(inflater)
    }
}
