/*
 * Cleans raw now-playing metadata strings into display text and picks what to show from two
 * sources, an API value and an ICY stream value. pretty runs a fixed pipeline: entity decoding,
 * unwrapping a StreamTitle assignment, removing audio extensions and bracketed junk, normalizing
 * dashes and spaces, dropping a disc prefix, then recasing filename-like or all-caps text.
 * chooseTitle and chooseArtist pass every input through pretty first, then reject values that
 * isGeneric or isStationBrand flag, falling back to a fixed station string. The object holds only
 * immutable regexes and a set, so calls share no changing state.
 */
package online.telvaren.radio

import android.text.Html
import java.util.Locale

object TitleFormatter {
    /**
     * Looked up with trimmed, lowercased text, so an entry only matches if it is written in
     * lowercase.
     */
    private val genericTitles = setOf(
        "",
        "прямой эфир",
        "свободный эфир",
        "эфир по сетке",
        "",
        "",
        "",
        "",
        "radio.onli.su",
        "r.onli.su",
        "onli.su",
        "",
        "корм кота",
        "telvaren",
        "telvaren.онлайн",
        "telvaren.online",
        "воропаево онлайн",
        "радио воропаево",
        "radio",
        "unknown",
        "streamtitle",
    )

    private val junk = Regex("""(?i)[\(\[\{]?\s*(zf\.fm|www\.[^\s\]\)]+|official audio|lyrics|prod\.? by[^\s]*)\s*[\)\]\}]?""")
    private val extension = Regex("""(?i)\.(mp3|aac|m4a|ogg|opus|flac|wav)$""")
    private val streamTitle = Regex("""(?i)^streamtitle\s*=\s*['"]?(.*?)['"]?;?\s*$""")
    private val multiSpace = Regex("""\s+""")
    /**
     * Matches a run of two or more dash characters, or a single en or em dash with whitespace on
     * both sides; a lone hyphen inside a word such as "hip-hop" is left untouched.
     */
    private val dashRun = Regex("""\s*[-–—]{2,}\s*|\s+[–—]\s+""")
    private val discPrefix = Regex("""(?iu)^(?:cd|disc|disk|диск)\s*\d+\s*[-–—.:]?\s*(.+)$""")
    private val discTitle = Regex("""(?isu)^(cd|диск|disc|disk)\b""")
    private val trackNumberTitle = Regex("""(?iu)^(track|трек|audio)\s*\d+$""")

    fun pretty(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        var value = raw.trim()
        value = decodeEntities(value)
        // For example "StreamTitle='Artist - Song';" yields "Artist - Song"; the inner text is
        // decoded again because it may carry its own entities.
        streamTitle.matchEntire(value)?.groupValues?.getOrNull(1)?.let { value = decodeEntities(it.trim()) }
        value = extension.replace(value, "")
        value = value.replace(Regex(""), "")
        value = value.replace(Regex(""), "")
        value = value.replace(junk, " ")
        value = value.replace('_', ' ')
        value = value.replace(dashRun, " - ")
        value = value.replace(" - ", " - ")
        // Trimming '-' as well as spaces removes a dash left dangling at either end after junk
        // removal.
        value = value.replace(multiSpace, " ").trim(' ', '-')
        // "CD 2 - Song" becomes "Song", but only when the remainder is non-blank and is not itself
        // disc or track junk; otherwise the value is kept whole.
        discPrefix.matchEntire(value)?.groupValues?.getOrNull(1)?.trim()?.takeIf { it.isNotBlank() && !isDiscJunk(it) }?.let { value = it }
        if (value.isBlank()) return ""
        if (value.looksLikeFilename()) {
            // "MY_SONG" counts as filename-like, is split on the underscore and each word recased,
            // giving "My Song".
            value = value.split(Regex("""[\s_]+""")).filter { it.isNotBlank() }.joinToString(" ") { titleWord(it) }
        } else if (value.isMostlyUpper()) {
            // Needs at least 4 letters with 80% uppercase, so "ABBA" becomes "Abba" while "DJ" is
            // left as is.
            value = value.lowercase(Locale.getDefault()).split(' ').joinToString(" ") { titleWord(it) }
        }
        return value.trim()
    }

    fun chooseTitle(apiTitle: String?, icyTitle: String?): String {
        val api = pretty(apiTitle)
        val icy = pretty(icyTitle)
        val apiOk = api.isNotBlank() && !isGeneric(api)
        val icyOk = icy.isNotBlank() && !isGeneric(icy)
        // The API title wins whenever it passes; the ICY title is used only when the API one is
        // blank or generic.
        return when {
            icyOk && !apiOk -> icy
            apiOk -> api
            icyOk -> icy
            else -> "TELVAREN.online"
        }
    }

    fun chooseArtist(apiArtist: String?, apiTitle: String?, chosenTitle: String): String {
        val artist = pretty(apiArtist)
        // The artist is rejected if it repeats the chosen title (case-insensitive), is generic or
        // is the station brand; the API title is then tried under the same tests.
        if (artist.isNotBlank() && !artist.equals(chosenTitle, ignoreCase = true) && !isGeneric(artist) && !isStationBrand(artist)) return artist
        val title = pretty(apiTitle)
        if (title.isNotBlank() && !isGeneric(title) && !title.equals(chosenTitle, ignoreCase = true) && !isStationBrand(title)) return title
        return "TELVAREN.online"
    }

    fun isStationBrand(value: String?): Boolean {
        val normalized = value?.trim()?.lowercase(Locale.getDefault()).orEmpty()
        if (normalized.isEmpty()) return false
        return genericTitles.contains(normalized) ||
            normalized.contains("корм кота") ||
            normalized.contains("telvaren")
    }

    fun isGeneric(value: String): Boolean {
        val normalized = value.trim().lowercase(Locale.getDefault())
        // isDiscJunk receives the original value; it trims itself and its regexes ignore case.
        return normalized.isEmpty() || genericTitles.contains(normalized) || isStationBrand(normalized) || isDiscJunk(value)
    }

    fun isDiscJunk(value: String?): Boolean {
        val normalized = value?.trim().orEmpty()
        if (normalized.isEmpty()) return false
        // discTitle needs a word boundary after the disc word, so "CD 1" matches but "Disco" does
        // not; trackNumberTitle must match the whole string, as in "Track 07".
        return discTitle.containsMatchIn(normalized) || trackNumberTitle.matches(normalized)
    }

    private fun decodeEntities(value: String): String = try {
        // Skips the HTML parser when there is no '&'; a blank decode result or any exception
        // returns the input unchanged.
        if ('&' !in value) value else Html.fromHtml(value, 0)?.toString()?.trim().orEmpty().ifBlank { value }
    } catch (_: Exception) {
        value
    }

    /**
     * False for text with spaces and no underscores; otherwise it needs letters plus either an
     * underscore or at least 70% uppercase letters.
     */
    private fun String.looksLikeFilename(): Boolean =
        !(contains(' ') && !contains('_')) &&
            filter { it.isLetter() }.let { letters -> letters.isNotEmpty() && (letters.count { ch -> ch.isUpperCase() } >= letters.length * 0.7 || contains('_')) }

    private fun String.isMostlyUpper(): Boolean =
        filter { it.isLetter() }.let { letters -> letters.length >= 4 && letters.count { it.isUpperCase() } >= letters.length * 0.8 }

    private fun titleWord(word: String): String {
        if (word.isEmpty()) return word
        if (word.equals("", ignoreCase = true)) return ""
        return word.lowercase(Locale.getDefault()).replaceFirstChar { ch -> if (ch.isLowerCase()) ch.titlecase(Locale.getDefault()) else ch.toString() }
    }
}
