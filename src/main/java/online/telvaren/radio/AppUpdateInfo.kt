/*
 * Holds the version number, name, download address and change notes of an app update.
 */
package online.telvaren.radio

data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val changelog: String
)
