/*
 * Checks an HTTPS JSON manifest for a higher version code, offers the update, downloads the APK
 * into app-private storage with a progress dialog, and hands it to the system installer through a
 * FileProvider URI. Network work runs on plain threads, and each result is posted back to the
 * main-thread Handler, where the checking and downloading flags are cleared. Together with
 * promptVisible, these flags keep checks, downloads and dialogs from overlapping. Dialogs open
 * only while the activity is resumed; otherwise the offer waits in pendingPrompt, or the file
 * waits in pendingApk, and onResume or onUnknownSourcesResult replays it. The host calls onStarted
 * and stop around visibility, and destroy on teardown, to remove the posted runnables.
 */
package online.telvaren.radio

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

/**
 * In-app APK updates for sideloaded builds.
 *
 * Flow: check (app open + every [PERIODIC_MS] while in the foreground) -> prompt -> download (progress)
 * -> install intent. Install works only when the user has allowed "install apps from this source" for
 * this app; otherwise the user is prompted with a deep link and the install is retried on return.
 */
class AppUpdater(
    private val activity: AppCompatActivity,
    private val launchUnknownSources: (Intent) -> Unit,
) {
    /**
     * Holds only the snooze deadline; being lazy, it is not opened until the first automatic check
     * or snooze.
     */
    private val prefs by lazy { activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    /**
     * Every runnable, result and progress update is posted here, so dialog and flag changes happen
     * on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * check returns early while checking, downloading or promptVisible is set; promptVisible also
     * keeps a second dialog from stacking on one already shown.
     */
    private var checking = false
    private var downloading = false
    private var promptVisible = false
    /**
     * Polled by the download loop before each read and reset at the start of every download.
     */
    private var cancelled = false
    /**
     * An offer that arrived while the activity was not resumed; onResume shows it once nothing
     * else is on screen.
     */
    private var pendingPrompt: AppUpdateInfo? = null
    /**
     * A finished download that still needs install permission or a resumed activity; it is cleared
     * only after the installer launches.
     */
    private var pendingApk: File? = null
    private var downloadThread: Thread? = null
    private var progressDialog: AlertDialog? = null
    private var progressBar: ProgressBar? = null
    private var progressLabel: TextView? = null

    /**
     * Posted by scheduleLaunchCheck.
     */
    private val launchCheck = Runnable { check(fromUser = false) }
    /**
     * Reposts itself after each run, so checks repeat every PERIODIC_MS until stop or destroy
     * removes it.
     */
    private val periodic = object : Runnable {
        override fun run() {
            check(fromUser = false)
            main.postDelayed(this, PERIODIC_MS)
        }
    }

    fun scheduleLaunchCheck() {
        // Removing first means repeated calls leave exactly one pending launch check.
        main.removeCallbacks(launchCheck)
        main.postDelayed(launchCheck, LAUNCH_DELAY_MS)
    }

    /** Call when the activity becomes visible; schedules background checks while foreground. */
    fun onStarted() {
        // The first periodic check comes a full period after start, not immediately.
        main.removeCallbacks(periodic)
        main.postDelayed(periodic, PERIODIC_MS)
    }

    fun stop() {
        main.removeCallbacks(periodic)
    }

    fun destroy() {
        // Setting cancelled makes a running download throw at its next read, delete its temp file
        // and skip the error dialog.
        cancelled = true
        main.removeCallbacks(periodic)
        main.removeCallbacks(launchCheck)
        dismissProgress()
    }

    /** Call from onResume: shows a deferred prompt and finishes install after "unknown sources" was granted. */
    fun onResume() {
        // The deferred offer stays pending while a dialog or download is active.
        pendingPrompt?.let { p ->
            if (!promptVisible && !downloading) {
                pendingPrompt = null
                showAvailable(p)
            }
        }
        // Covers returning from settings by any path; the file must still exist and permission
        // must now be granted.
        pendingApk?.let { apk ->
            if (apk.exists() && canInstallPackages() && !downloading && !promptVisible) {
                installApk(apk)
            }
        }
    }

    /**
     * Meant for the result of the settings screen started through launchUnknownSources; it does
     * nothing when no download is waiting.
     */
    fun onUnknownSourcesResult() {
        val apk = pendingApk ?: return
        if (apk.exists() && canInstallPackages()) installApk(apk)
    }

    fun check(fromUser: Boolean) {
        // While busy, a user-started check gives feedback only if a download is running; other
        // busy states return silently.
        if (checking || downloading || promptVisible) {
            if (fromUser && downloading) toast(R.string.update_downloading)
            return
        }
        // The snooze applies only to automatic checks, and a failure reading it skips the check.
        if (!fromUser) {
            try {
                // Example: tapping Later at time T stores T plus 12 hours, so automatic checks
                // return here until then.
                if (System.currentTimeMillis() < prefs.getLong(KEY_SNOOZE, 0L)) return
            } catch (_: Exception) { return }
        }
        checking = true
        Thread {
            try {
                // A null manifest means no usable update and leads to the "latest" toast; thrown
                // errors (network, oversized body, bad JSON) lead to the failure toast.
                val info = fetchManifest()
                val code = localVersionCode()
                main.post {
                    checking = false
                    if (!activityAlive()) return@post
                    // Example: manifest 42 over installed 41 shows the offer; 41 over 41 only
                    // toasts when the user asked.
                    if (info != null && info.versionCode > code) {
                        showAvailable(info)
                    } else if (fromUser) {
                        toast(R.string.update_latest)
                    }
                }
            } catch (t: Throwable) {
                main.post {
                    checking = false
                    if (fromUser && activityAlive()) toast(R.string.update_check_failed)
                }
            }
        }.start()
    }

    private fun fetchManifest(): AppUpdateInfo? {
        // The timestamp query makes every request URL distinct, so intermediate caches cannot
        // serve an old manifest.
        val conn = openHttps(
            URL("https://station.example/app-update.json?_=${System.currentTimeMillis()}"),
            connectMs = 8000,
            readMs = 8000,
        )
        return try {
            val code = conn.responseCode
            // A non-2xx status, including a 3xx left after the redirect limit, counts as no
            // update.
            if (code !in 200..299) return null
            val body = readLimited(conn, MAX_MANIFEST_BYTES).trimStart()
            // Anything not starting with a brace after leading whitespace, such as an HTML error
            // page, is rejected before JSON parsing.
            if (body.isEmpty() || body[0] != '{') return null
            val j = JSONObject(body)
            val apkUrl = j.optString("apkUrl", "").trim()
            // An APK URL that is not HTTPS or lacks an allowed prefix discards the whole manifest.
            if (!isAllowedApkUrl(apkUrl)) return null
            val versionCode = j.optInt("versionCode", 0)
            // A missing, zero or negative versionCode rejects the manifest.
            if (versionCode <= 0) return null
            // versionName falls back to the code: {"versionCode":7} with no name, or a blank one,
            // shows as "7".
            val versionName = j.optString("versionName", versionCode.toString()).trim()
                .ifBlank { versionCode.toString() }
            val changelog = j.optString("changelog", "").trim()
            AppUpdateInfo(versionCode, versionName, apkUrl, changelog)
        } finally {
            // The finally disconnects on the early null returns too.
            conn.disconnect()
        }
    }

    private fun showAvailable(info: AppUpdateInfo) {
        if (promptVisible || !activityAlive()) return
        // Not resumed: the offer is parked for onResume instead of shown.
        if (!canShowUi()) {
            pendingPrompt = info
            return
        }
        // Set before the dialog is built, so checks that start meanwhile return early.
        promptVisible = true
        val message = buildString {
            append(activity.getString(R.string.update_available_message, info.versionName))
            if (info.changelog.isNotBlank()) {
                append("\n\n")
                append(info.changelog)
            }
        }
        try {
            AlertDialog.Builder(activity)
                .setTitle(R.string.update_available_title)
                .setMessage(message)
                .setPositiveButton(R.string.update_now) { _, _ ->
                    promptVisible = false
                    startDownload(info)
                }
                .setNegativeButton(R.string.update_later) { _, _ ->
                    promptVisible = false
                    // Later and a back or outside cancel both snooze automatic checks for 12
                    // hours.
                    snooze()
                }
                .setOnCancelListener { promptVisible = false; snooze() }
                .show()
        } catch (_: Exception) {
            // If show throws, the offer is kept and retried on the next onResume.
            promptVisible = false
            pendingPrompt = info
        }
    }

    private fun startDownload(info: AppUpdateInfo) {
        if (downloading) return
        // Clears a cancel left over from a previous download or from destroy.
        cancelled = false
        downloading = true
        showProgress(0)
        val t = Thread {
            var out: File? = null
            try {
                val dir = File(activity.filesDir, "updates").apply { if (!exists()) mkdirs() }
                // Bytes go to the temp name first and become update.apk only after the stream
                // ends.
                val tmp = File(dir, "update.apk.tmp")
                out = tmp
                val dest = File(dir, "update.apk")
                val conn = openHttps(URL(info.apkUrl), connectMs = 15000, readMs = 30000)
                try {
                    val code = conn.responseCode
                    if (code !in 200..299) throw IllegalStateException("bad apk status ${conn.responseCode}")
                    // An unknown length (-1) becomes 0, which turns off percentage updates, so the
                    // dialog stays at 0%.
                    val total = conn.contentLengthLong.coerceAtLeast(0L)
                    conn.inputStream.use { inp ->
                        FileOutputStream(tmp).use { fos ->
                            val buf = ByteArray(16 * 1024)
                            var done = 0L
                            while (true) {
                                // Cancellation is noticed only between reads, and the thrown
                                // InterruptedException takes the silent branch below.
                                if (cancelled) throw InterruptedException()
                                val n = inp.read(buf)
                                if (n < 0) break
                                fos.write(buf, 0, n)
                                done += n
                                if (total > 0) {
                                    // Example: 3,000,000 of 12,000,000 bytes gives 25.
                                    val pct = ((done * 100) / total).toInt().coerceIn(0, 100)
                                    main.post { updateProgress(pct) }
                                }
                            }
                        }
                    }
                } finally {
                    conn.disconnect()
                }
                if (dest.exists()) dest.delete()
                // When the rename fails, the file is copied over and the temp file removed.
                if (!tmp.renameTo(dest)) {
                    tmp.copyTo(dest, overwrite = true)
                    tmp.delete()
                }
                // A result under 10,000 bytes is deleted and treated as a failed download.
                if (dest.length() < MIN_APK_BYTES) {
                    dest.delete()
                    throw IllegalStateException("apk too small")
                }
                // Recorded before the install attempt so the permission flow can pick the file up
                // later.
                pendingApk = dest
                main.post {
                    downloading = false
                    dismissProgress()
                    if (activityAlive()) installApk(dest)
                }
            } catch (_: InterruptedException) {
                // out is the temp file, so a failure before the rename leaves no partial file
                // behind.
                out?.delete()
                main.post { downloading = false; dismissProgress() }
            } catch (_: Throwable) {
                out?.delete()
                main.post {
                    downloading = false
                    dismissProgress()
                    if (activityAlive()) showDownloadError(info)
                }
            }
        }
        t.start()
        // Kept so the Cancel button can interrupt it.
        downloadThread = t
    }

    private fun showDownloadError(info: AppUpdateInfo) {
        // When the activity is not resumed, the error is dropped rather than deferred.
        if (promptVisible || !activityAlive() || !canShowUi()) return
        promptVisible = true
        try {
            AlertDialog.Builder(activity)
                .setTitle(R.string.update_failed)
                .setMessage(R.string.update_failed_hint)
                .setPositiveButton(R.string.update_retry) { _, _ ->
                    promptVisible = false
                    startDownload(info)
                }
                .setNegativeButton(R.string.update_later) { _, _ -> promptVisible = false }
                .setOnCancelListener { promptVisible = false }
                .show()
        } catch (_: Exception) {
            promptVisible = false
        }
    }

    private fun showProgress(pct: Int) {
        if (!activityAlive()) return
        // A dialog already on screen is reused and only its progress updated.
        if (progressDialog?.isShowing == true) {
            updateProgress(pct)
            return
        }
        if (!canShowUi()) return
        try {
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_progress, null)
            progressBar = view.findViewById(R.id.updateProgressBar)
            progressLabel = view.findViewById(R.id.updateProgressText)
            updateProgress(pct)
            progressDialog = AlertDialog.Builder(activity)
                .setTitle(R.string.update_downloading)
                .setView(view)
                .setNegativeButton(R.string.update_cancel) { _, _ ->
                    cancelled = true
                    downloadThread?.interrupt()
                }
                .setCancelable(false)
                .show()
        } catch (_: Exception) {
            progressDialog = null
        }
    }

    /**
     * Runs from posts made by the worker; after dismissProgress clears the views, late posts
     * change nothing.
     */
    private fun updateProgress(pct: Int) {
        try {
            progressBar?.progress = pct
            progressLabel?.text = activity.getString(R.string.update_progress, pct)
        } catch (_: Exception) { }
    }

    /**
     * Clearing the references also makes later progress posts no-ops.
     */
    private fun dismissProgress() {
        try { progressDialog?.dismiss() } catch (_: Exception) { }
        progressDialog = null
        progressBar = null
        progressLabel = null
    }

    /**
     * Checks run in order: file present, install permission, then a resumed activity; without
     * permission pendingApk is kept for a later retry.
     */
    private fun installApk(apk: File) {
        if (!apk.exists() || !activityAlive()) return
        if (!canInstallPackages()) {
            promptUnknownSources()
            return
        }
        if (!canShowUi()) return
        try {
            // getUriForFile throws when no provider path covers the file; the outer catch turns
            // that into a failure toast.
            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", apk)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            try {
                // Read access goes to every activity that resolves the intent, on top of the flag
                // on the intent.
                val resolved = activity.packageManager.queryIntentActivities(intent, 0)
                resolved.forEach { ri ->
                    activity.grantUriPermission(ri.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            } catch (_: Exception) { }
            activity.startActivity(intent)
            // Cleared only after startActivity returns, so a failed launch keeps the file for the
            // next resume.
            pendingApk = null
        } catch (_: Exception) {
            toast(R.string.update_failed)
        }
    }

    /**
     * Only installApk calls this, and only when permission is missing, which canInstallPackages
     * reports only on API 26 and above.
     */
    private fun promptUnknownSources() {
        if (!activityAlive() || !canShowUi()) return
        try {
            AlertDialog.Builder(activity)
                .setTitle(R.string.update_unknown_title)
                .setMessage(R.string.update_unknown_message)
                .setPositiveButton(R.string.update_allow) { _, _ ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val intent = Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:${activity.packageName}")
                        )
                        try { launchUnknownSources(intent) } catch (_: Exception) { }
                    }
                }
                .setNegativeButton(R.string.update_later, null)
                .show()
        } catch (_: Exception) { }
    }

    /**
     * Below Android O there is no per-app install permission, so it reports true; an exception
     * counts as not allowed.
     */
    private fun canInstallPackages(): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) true
        else try { activity.packageManager.canRequestPackageInstalls() } catch (_: Exception) { false }

    private fun snooze() {
        try {
            // Stores an absolute deadline, which check compares against the current time.
            prefs.edit().putLong(KEY_SNOOZE, System.currentTimeMillis() + SNOOZE_MS).apply()
        } catch (_: Exception) { }
    }

    private fun localVersionCode(): Int {
        return try {
            val pi = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // longVersionCode is truncated to Int; on failure 0 makes any positive manifest code
            // look newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode.toInt() else @Suppress("DEPRECATION") pi.versionCode
        } catch (_: Exception) { 0 }
    }

    /**
     * Redirects are followed by hand so every hop can be checked for HTTPS, and a non-HTTPS start
     * throws before any connection.
     */
    private fun openHttps(url: URL, connectMs: Int, readMs: Int): HttpURLConnection {
        require(url.protocol.equals("https", ignoreCase = true)) { "https only" }
        var u = url
        var redirects = 0
        while (true) {
            val conn = u.openConnection() as HttpURLConnection
            // Turned off so each Location can be checked before it is followed.
            conn.instanceFollowRedirects = false
            conn.connectTimeout = connectMs
            conn.readTimeout = readMs
            conn.useCaches = false
            // Cache-busting headers are sent only on the first request, not on redirects
            if (redirects == 0) {
                conn.setRequestProperty("Cache-Control", "no-cache")
                conn.setRequestProperty("Pragma", "no-cache")
            }
            conn.setRequestProperty("User-Agent", "StationApp/2.2.2 (Android radio)")
            conn.connect()
            val code = conn.responseCode
            // After 5 redirects the sixth 3xx response is returned as it is, and callers treat it
            // as a non-2xx failure.
            if (code in 300..399 && redirects < 5) {
                // A 3xx without a Location header is returned unchanged.
                val loc = conn.getHeaderField("Location") ?: return conn
                conn.disconnect()
                // Relative locations resolve against the URL that was actually fetched.
                val next = URL(conn.url, loc)
                require(next.protocol.equals("https", ignoreCase = true)) { "https only" }
                u = next
                redirects++
                continue
            }
            return conn
        }
    }

    /**
     * Counts bytes as they arrive and aborts as soon as the running total passes maxBytes.
     */
    private fun readLimited(conn: HttpURLConnection, maxBytes: Int): String {
        val inp = conn.inputStream
        val buf = ByteArray(4096)
        var total = 0
        // Decoded once at the end so multi-byte characters split across reads stay intact
        val bytes = ByteArrayOutputStream()
        while (true) {
            val n = inp.read(buf)
            if (n < 0) break
            total += n
            // Example: with a 32,768-byte limit, a 33,000-byte body throws on the read that
            // crosses the limit, which check reports as a failed check.
            if (total > maxBytes) error("body too large")
            bytes.write(buf, 0, n)
        }
        return String(bytes.toByteArray(), Charsets.UTF_8)
    }

    /**
     * Each prefix ends with a slash, so a host name that only begins with an allowed host does not
     * match.
     */
    private fun isAllowedApkUrl(apkUrl: String): Boolean =
        apkUrl.startsWith("https://") && ALLOWED_PREFIXES.any { apkUrl.startsWith(it) }

    /**
     * Any exception counts as not alive, so callers skip UI work.
     */
    private fun activityAlive(): Boolean = try {
        !activity.isFinishing && !activity.isDestroyed
    } catch (_: Exception) { false }

    /**
     * UI needs RESUMED; STARTED but paused is not enough, and callers then defer or drop the work.
     */
    private fun canShowUi(): Boolean {
        if (!activityAlive()) return false
        return try {
            activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        } catch (_: Exception) { false }
    }

    /**
     * Does nothing once the activity is finishing or destroyed.
     */
    private fun toast(res: Int) {
        if (!activityAlive()) return
        try { Toast.makeText(activity, res, Toast.LENGTH_SHORT).show() } catch (_: Exception) { }
    }

    companion object {
        private const val PREFS = "app_update"
        private const val KEY_SNOOZE = "later_until"
        /**
         * 12 hours, which is 43,200,000 ms.
         */
        private const val SNOOZE_MS = 12L * 60L * 60L * 1000L
        /**
         * 4 hours, which is 14,400,000 ms.
         */
        private const val PERIODIC_MS = 4L * 60L * 60L * 1000L
        private const val LAUNCH_DELAY_MS = 2500L
        /**
         * 32,768 bytes.
         */
        private const val MAX_MANIFEST_BYTES = 32 * 1024
        private const val MIN_APK_BYTES = 10_000L
        /**
         * Matched as plain string prefixes of the manifest's APK URL.
         */
        private val ALLOWED_PREFIXES = listOf(
            "https://mirror1.example/",
            "https://mirror2.example/",
            "https://mirror3.example/",
            "https://mirror4.example/",
            "https://station.example/",
        )
    }
}
