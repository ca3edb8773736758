package online.telvaren.radio

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import online.telvaren.radio.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var screen: AccountActivity

    @Before
    fun open() {
        StubServer.start()
        StubServer.reset()
        screen = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
    }

    private fun fill(name: String, email: String, password: String, repeat: String = password) {
        screen.findViewById<EditText>(R.id.accountName).setText(name)
        screen.findViewById<EditText>(R.id.accountEmail).setText(email)
        screen.findViewById<EditText>(R.id.accountPassword).setText(password)
        screen.findViewById<EditText>(R.id.accountPasswordRepeat).setText(repeat)
    }

    private fun tap(id: Int) {
        screen.findViewById<Button>(id).performClick()
        waitUntil { screen.findViewById<View>(R.id.accountProgress).visibility == View.GONE }
    }

    private fun message() = screen.findViewById<TextView>(R.id.accountMessage).text.toString()
    private fun prefs() = screen.getSharedPreferences("radio_account", Context.MODE_PRIVATE)

    @Test
    fun registerSignInResendAndSignOut() {
        tap(R.id.accountMode)
        fill("Аня", "anya@example.org", "secret")
        tap(R.id.accountAction)
        assertEquals(screen.getString(R.string.account_confirm_sent), message())
        assertEquals(screen.getString(R.string.sign_in), screen.findViewById<Button>(R.id.accountAction).text)

        tap(R.id.accountResend)
        assertEquals(screen.getString(R.string.account_confirm_sent), message())

        tap(R.id.accountAction)
        val token = prefs().getString("token", "")!!
        assertTrue(StubServer.tokens[token] == "anya@example.org")
        assertEquals("anya@example.org", prefs().getString("email", ""))
        assertEquals("Вы вошли как anya@example.org.", message())

        tap(R.id.accountAction)
        assertTrue(prefs().all.isEmpty())
        assertTrue(StubServer.tokens.isEmpty())
        assertEquals(screen.getString(R.string.account_intro), message())
    }

    @Test
    fun registerChecksNameAndRepeatedPasswordBeforeSending() {
        tap(R.id.accountMode)
        fill("", "anya@example.org", "secret")
        tap(R.id.accountAction)
        assertEquals(screen.getString(R.string.account_name_required), message())
        fill("Аня", "anya@example.org", "secret", "other")
        tap(R.id.accountAction)
        assertEquals(screen.getString(R.string.account_password_mismatch), message())
        assertTrue(StubServer.users.isEmpty())
    }

    @Test
    fun signInShowsTheServersErrorOrTheNetworkError() {
        StubServer.users["anya@example.org"] = StubServer.User("Аня", "secret")
        fill("", "anya@example.org", "wrong")
        tap(R.id.accountAction)
        assertEquals("Неверная почта или пароль", message())

        StubServer.stop()
        try {
            fill("", "anya@example.org", "secret")
            tap(R.id.accountAction)
            assertEquals(screen.getString(R.string.account_network_error), message())
            assertTrue(prefs().all.isEmpty())
        } finally {
            StubServer.start()
        }
    }
}
