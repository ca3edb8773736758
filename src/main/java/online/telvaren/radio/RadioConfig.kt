/*
 * Holds shared constants for the radio app: service endpoints, the HTTP user agent, the
 * notification channel and id, and the intent action names and extra keys.
 */
package online.telvaren.radio

object RadioConfig {
    const val STREAM_URL = "https://radio.example/stream"
    const val NOW_URL = "https://radio.example/api/now.php"
    const val HEARTS_URL = "https://radio.example/api/hearts.php"
    const val PET_API_URL = "https://radio.example/api/pet.php"
    const val WAVES_URL = "https://radio.example/api/waves.php"
    /**
     * Unlike the other endpoints, this one ends in a slash, so request paths can be appended to
     * it.
     */
    const val AUTH_API_URL = "https://radio.example/api/auth/"
    const val UPDATE_URL = "https://radio.example/app-update.json"
    const val SITE_URL = "https://radio.example/"
    const val SOCIAL_URL = "https://social.example/"
    const val USER_AGENT = "radio.example/2.2.2 (Android radio)"
    const val CHANNEL_ID = "telvaren_radio"
    const val NOTIFICATION_ID = 4201

    /**
     * Actions are prefixed with the package name to keep them distinct from other apps' intents.
     */
    const val ACTION_PLAY = "online.telvaren.radio.PLAY"
    const val ACTION_PAUSE = "online.telvaren.radio.PAUSE"
    const val ACTION_STOP = "online.telvaren.radio.STOP"
    const val ACTION_SET_VOLUME = "online.telvaren.radio.SET_VOLUME"
    const val ACTION_QUERY_STATUS = "online.telvaren.radio.QUERY_STATUS"
    const val ACTION_STATUS = "online.telvaren.radio.STATUS"

    /**
     * Extra keys are bare names, so senders and receivers must both use these constants to match.
     */
    const val EXTRA_VOLUME = "volume"
    const val EXTRA_STATE = "state"
    const val EXTRA_TITLE = "title"
    const val EXTRA_ARTIST = "artist"
}
