/*
 * Signs a user in, registers, resends confirmation mail and signs out against a JSON auth API,
 * keeping the session in private shared preferences. Each button handler calls setLoading to
 * disable the controls, runs request on the single background thread, then returns to the UI
 * thread to show the outcome and call render. render derives every visibility and label from two
 * pieces of state: whether a non-blank token is stored and the registerMode flag. A login counts
 * only when the server replies with ok true and a non-blank token, which is saved together with
 * the email and name.
 */
package online.telvaren.radio

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.io.OutputStreamWriter
import java.util.concurrent.Executors

class AccountActivity : AppCompatActivity() {
    /**
     * One worker thread, so network calls run one at a time in the order they are submitted.
     */
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Toggled by the mode button; selects register.php over login.php and reveals the name and
     * repeat-password fields.
     */
    private var registerMode = false

    private lateinit var message: TextView
    private lateinit var fields: View
    private lateinit var name: EditText
    private lateinit var email: EditText
    private lateinit var password: EditText
    private lateinit var passwordRepeat: EditText
    private lateinit var action: Button
    private lateinit var mode: Button
    private lateinit var resend: Button
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        message = findViewById(R.id.accountMessage)
        fields = findViewById(R.id.accountFields)
        name = findViewById(R.id.accountName)
        email = findViewById(R.id.accountEmail)
        password = findViewById(R.id.accountPassword)
        passwordRepeat = findViewById(R.id.accountPasswordRepeat)
        action = findViewById(R.id.accountAction)
        mode = findViewById(R.id.accountMode)
        resend = findViewById(R.id.accountResend)
        progress = findViewById(R.id.accountProgress)

        // One button serves both states: with a stored token it signs out, otherwise it signs in
        // or registers.
        action.setOnClickListener { if (loggedIn()) logout() else submit() }
        mode.setOnClickListener { registerMode = !registerMode; render() }
        resend.setOnClickListener { resendConfirmation() }
        render()
    }

    private fun prefs() = getSharedPreferences("radio_account", MODE_PRIVATE)
    /**
     * A missing or blank token counts as signed out, so clearing the preferences in logout is
     * enough to bring back the form.
     */
    private fun loggedIn() = !prefs().getString("token", "").isNullOrBlank()

    private fun render() {
        val logged = loggedIn()
        fields.visibility = if (logged) View.GONE else View.VISIBLE
        // Resend is offered only on the sign-in form, where the email field holds the address to
        // confirm.
        resend.visibility = if (logged || registerMode) View.GONE else View.VISIBLE
        mode.visibility = if (logged) View.GONE else View.VISIBLE
        passwordRepeat.visibility = if (!logged && registerMode) View.VISIBLE else View.GONE
        name.visibility = if (!logged && registerMode) View.VISIBLE else View.GONE
        action.setText(when {
            logged -> R.string.sign_out
            registerMode -> R.string.sign_up
            else -> R.string.sign_in
        })
        mode.setText(if (registerMode) R.string.have_account else R.string.need_account)
        message.text = if (logged) "Вы вошли как ${prefs().getString("email", "")}." else getString(R.string.account_intro)
    }

    private fun submit() {
        val mail = email.text.toString().trim()
        val fullName = name.text.toString().trim()
        val pass = password.text.toString()
        // Name and password repeat are checked only when registering; a failed check shows a
        // message and sends nothing.
        if (registerMode && fullName.isBlank()) return message.setText(R.string.account_name_required)
        if (registerMode && pass != passwordRepeat.text.toString()) return message.setText(R.string.account_password_mismatch)
        val endpoint = if (registerMode) "register.php" else "login.php"
        setLoading(true)
        io.execute {
            // Both endpoints receive the same payload shape, so a login request also carries the
            // name field.
            val post = JSONObject().put("name", fullName).put("email", mail).put("password", pass)
            val result = request(endpoint, post, null)
            runOnUiThread {
                setLoading(false)
                if (!result.ok) {
                    message.text = result.error
                    return@runOnUiThread
                }
                // Registration does not sign in: the user is switched back to the sign-in form and
                // must confirm by email first.
                if (registerMode) {
                    message.setText(R.string.account_confirm_sent)
                    registerMode = false
                    render()
                    // render replaced the message with the intro text, so the confirmation notice
                    // is set again afterwards.
                    message.setText(R.string.account_confirm_sent)
                    return@runOnUiThread
                }
                // A body with ok true but no token field yields an empty string here, and the
                // attempt is then reported as a network error.
                val token = result.body?.optString("token", "").orEmpty()
                val user = result.body?.optJSONObject("user")
                if (token.isBlank()) return@runOnUiThread message.setText(R.string.account_network_error)
                prefs().edit()
                    .putString("token", token)
                    .putString("email", user?.optString("email", mail) ?: mail)
                    .putString("name", user?.optString("name", "") ?: "")
                    .apply()
                render()
            }
        }
    }

    private fun resendConfirmation() {
        val mail = email.text.toString().trim()
        setLoading(true)
        io.execute {
            val result = request("resend.php", JSONObject().put("email", mail), null)
            runOnUiThread {
                setLoading(false)
                message.text = if (result.ok) getString(R.string.account_confirm_sent) else result.error
            }
        }
    }

    private fun logout() {
        val token = prefs().getString("token", "").orEmpty()
        setLoading(true)
        io.execute {
            // The result is not inspected; the local session is cleared once the call returns,
            // whatever the server answered.
            request("logout.php", JSONObject(), token)
            runOnUiThread {
                prefs().edit().clear().apply()
                setLoading(false)
                render()
            }
        }
    }

    private fun setLoading(value: Boolean) {
        progress.visibility = if (value) View.VISIBLE else View.GONE
        action.isEnabled = !value
        mode.isEnabled = !value
        resend.isEnabled = !value
    }

    private data class ApiResult(val ok: Boolean, val body: JSONObject? = null, val error: String = "")

    /**
     * Posts a JSON body and maps the reply to ApiResult, marking success only when the parsed body
     * has ok true, whatever the HTTP status.
     */
    private fun request(endpoint: String, post: JSONObject, token: String?): ApiResult {
        return try {
            val conn = (URL(RadioConfig.AUTH_API_URL + endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 12000
                readTimeout = 12000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", RadioConfig.USER_AGENT)
                if (!token.isNullOrBlank()) setRequestProperty("Authorization", "Bearer $token")
            }
            OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { it.write(post.toString()) }
            // Status codes outside 200 to 299 are read from errorStream so the server's JSON error
            // text can still be shown.
            val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
            // A missing stream yields an empty body, which fails to parse and falls into the error result
            val body = JSONObject(stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty())
            if (body.optBoolean("ok", false)) ApiResult(true, body)
            else ApiResult(false, body, body.optString("error", getString(R.string.account_network_error)))
        } catch (e: Exception) {
            ApiResult(false, null, getString(R.string.account_network_error))
        }
    }

    /**
     * shutdownNow stops the worker and attempts to interrupt a request still in progress.
     */
    override fun onDestroy() { io.shutdownNow(); super.onDestroy() }
}
