/*
 * Tests MainActivity's update check against the files StubServer serves for station.example.
 * publish writes app-update.json and a zero-filled APK into StubServer.station. Each test then
 * opens the screen, starts a check by button or waits for the one run at launch, and reads the
 * resulting toast, dialog or started intents. Answers arrive asynchronously, so every read goes
 * through waitUntil or idles the looper first. Setup resets StubServer, which also empties
 * station, so no update exists until a test calls publish.
 */
package online.telvaren.radio

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import java.io.File
import java.time.Duration
import online.telvaren.radio.stubs.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val screen get() = controller.get()
    /**
     * Robolectric's package manager, used to set whether the app may request package installs.
     */
    private val packages get() = shadowOf(RuntimeEnvironment.getApplication().packageManager)

    @Before
    fun serve() {
        ShadowChoreographer.setPaused(true)
        StubServer.start()
        StubServer.reset()
        // FileProvider caches each authority's roots for the process; the host gives every test
        // a new files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun close() {
        // Tests that loop call close themselves, so the last screen may already be destroyed.
        if (!screen.isDestroyed) controller.pause().stop().destroy()
    }

    /**
     * The APK file is always radio.apk, made of apkBytes zero bytes, whatever apkUrl names. A URL
     * pointing at any other file gets a 404 from StubServer.
     */
    private fun publish(versionCode: Int, apkUrl: String = "https://station.example/radio.apk", apkBytes: Int = 20_000) {
        File(StubServer.station, "radio.apk").writeBytes(ByteArray(apkBytes))
        File(StubServer.station, "app-update.json").writeText(
            JSONObject().put("versionCode", versionCode).put("versionName", "2.3.0").put("apkUrl", apkUrl).put("changelog", "Новые темы").toString())
    }

    private fun open() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun checkByButton() = screen.findViewById<TextView>(R.id.checkUpdates).performClick()
    /**
     * Reads the latest toast of the whole run, so a toast that was already shown ends the wait at
     * once.
     */
    private fun toastAfter(action: () -> Unit): String {
        action()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun dialog(title: Int): AlertDialog {
        // Matches on the title view of the newest AlertDialog, so an earlier dialog with another
        // title is passed over until the new one appears.
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == screen.getString(title) }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** The dialog hands the click on through the main looper. */
    private fun Dialog.press(which: Int) {
        (this as AlertDialog).getButton(which).performClick()
        shadowOf(screen.mainLooper).idleFor(Duration.ofMillis(100))
    }

    /** The check 2.5 s after the start has run, and its answer reached the main looper. */
    private fun launchCheckHasRun() {
        // Looper time first passes the 2.5 s mark. Then 500 ms of real time lets the reply arrive,
        // and the final idle delivers it.
        shadowOf(screen.mainLooper).idleFor(Duration.ofSeconds(3))
        Thread.sleep(500)
        shadowOf(screen.mainLooper).idleFor(Duration.ofMillis(100))
    }

    private fun assertInstallStarted() {
        // nextStartedActivity consumes each intent, so a settings intent polled here is dropped
        // and polling goes on until the installer intent appears.
        val install = waitFor { shadowOf(screen).nextStartedActivity?.takeIf { it.action != Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES } }
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The URI uses the package's fileprovider authority and the updates path, matching the
        // file whose size is checked afterwards.
        assertEquals("content://online.telvaren.radio.fileprovider/updates/update.apk", install.dataString)
    }

    private fun <T : Any> waitFor(get: () -> T?): T {
        var value: T? = null
        // Keeps the non-null result that ended the wait, so get isn't called a second time.
        waitUntil { get().also { value = it } != null }
        return value!!
    }

    @Test
    fun noNewerVersionSaysLatest() {
        publish(BuildConfig.VERSION_CODE)
        open()
        // A published version equal to the installed one yields the latest toast.
        assertEquals(screen.getString(R.string.update_latest), toastAfter(::checkByButton))
    }

    @Test
    fun newerVersionDownloadsAndInstalls() {
        packages.setCanRequestPackageInstalls(true)
        publish(BuildConfig.VERSION_CODE + 1)
        open()
        checkByButton()
        val offer = dialog(R.string.update_available_title)
        // The message is the formatted offer for version 2.3.0, then a blank line, then the
        // changelog.
        assertEquals(screen.getString(R.string.update_available_message, "2.3.0") + "\n\nНовые темы", offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        offer.press(Dialog.BUTTON_POSITIVE)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.updateProgressBar))
        assertInstallStarted()
        // All 20,000 published bytes land in filesDir/updates/update.apk.
        assertEquals(20_000L, File(screen.filesDir, "updates/update.apk").length())
        // The user leaves the installer without installing.
        controller.pause().stop().restart().resume()
        // Returning from the installer must not start another install.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun installsOnceUnknownSourcesAreAllowed() {
        // Without install permission, accepting first leads to the unknown-sources dialog and the
        // settings screen.
        packages.setCanRequestPackageInstalls(false)
        publish(BuildConfig.VERSION_CODE + 1)
        open()
        checkByButton()
        dialog(R.string.update_available_title).press(Dialog.BUTTON_POSITIVE)
        dialog(R.string.update_unknown_title).press(Dialog.BUTTON_POSITIVE)
        val settings = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        // Android's order: the screen stops while in settings, restarts, gets the result, then resumes.
        controller.pause().stop()
        packages.setCanRequestPackageInstalls(true)
        controller.restart()
        // The result arrives between restart and resume, and the install starts once the
        // permission is granted.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null)
        controller.resume()
        assertInstallStarted()
    }

    @Test
    fun laterStopsAutomaticChecksForTwelveHours() {
        publish(BuildConfig.VERSION_CODE + 1)
        open()
        // No button press: this offer comes from the launch check, and Later dismisses it.
        dialog(R.string.update_available_title).press(Dialog.BUTTON_NEGATIVE)
        controller.pause().stop().destroy()
        // Clears the recorded dialog, so only a dialog from the new screen can be seen.
        ShadowDialog.reset()
        open()
        launchCheckHasRun()
        // The new screen's launch check shows nothing, yet the button check still offers the
        // update.
        assertNull(ShadowDialog.getLatestDialog())
        checkByButton()
        dialog(R.string.update_available_title)
    }

    @Test
    fun unreachableServerFailsOnlyAChecksByTheButton() {
        // With no server running, the launch check stays silent while the button check shows a
        // failure toast. finally restarts the server for the tests that follow.
        StubServer.stop()
        try {
            open()
            launchCheckHasRun()
            assertNull(ShadowToast.getTextOfLatestToast())
            assertEquals(screen.getString(R.string.update_check_failed), toastAfter(::checkByButton))
        } finally {
            StubServer.start()
        }
    }

    @Test
    fun missingOrTooSmallApkOffersRetry() {
        // One URL names a file that is never written, the other an APK of only 500 bytes. Both
        // must end in the failed dialog with a retry button.
        for (apk in listOf("https://station.example/missing.apk" to 20_000, "https://station.example/radio.apk" to 500)) {
            publish(BuildConfig.VERSION_CODE + 1, apk.first, apk.second)
            open()
            checkByButton()
            dialog(R.string.update_available_title).press(Dialog.BUTTON_POSITIVE)
            val failed = dialog(R.string.update_failed)
            assertEquals(screen.getString(R.string.update_retry), failed.getButton(Dialog.BUTTON_POSITIVE).text)
            close()
        }
    }

    @Test
    fun apkOutsideTheAllowedHostsOrNotHttpsIsIgnored() {
        // An APK on another host, or one over plain http, is ignored, so the check reports the
        // installed version as the latest.
        for (url in listOf("https://elsewhere.example/radio.apk", "http://station.example/radio.apk")) {
            publish(BuildConfig.VERSION_CODE + 1, url)
            open()
            // Clears earlier toasts, which would otherwise satisfy toastAfter at once.
            ShadowToast.reset()
            assertEquals(screen.getString(R.string.update_latest), toastAfter(::checkByButton))
            close()
        }
    }
}
