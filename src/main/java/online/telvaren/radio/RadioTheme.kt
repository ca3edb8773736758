/*
 * Describes the radio app's colour themes as immutable sets of packed ARGB colour ints, and keeps
 * the six built-in themes in a fixed list in the companion object. Callers look up a theme by its
 * string id through byId, which falls back to the first list entry when there is no match. Only
 * the ivory entry sets light to true. In every entry swatch holds the same colour as accent.
 */
package online.telvaren.radio

import android.graphics.Color

/**
 * 6 тем оформления радио, включая светлую «Слоновая кость».
 * Каждая тема всегда даёт весь набор цветовых токенов.
 */
data class RadioTheme(
    val id: String,
    val label: String,
    val swatch: Int,
    val bg: Int,
    val card: Int,
    val ink: Int,
    val muted: Int,
    val accent: Int,
    val accentSoft: Int,
    val accentDeep: Int,
    val btnInk: Int,
    val lime: Int,
    val danger: Int,
    val line: Int,
    val glow: Int,
    val light: Boolean = false,
) {
    /**
     * Members here are reached through the class name, as in RadioTheme.byId. The list is built
     * once when the companion is first initialised, so every Color.parseColor call runs at that
     * moment. A malformed hex string would throw IllegalArgumentException there, and the theme
     * list could not be used at all.
     */
    companion object {
        /**
         * Matches ids exactly and is case-sensitive, and the first hit wins if ids repeat.
         * byId("ruby") returns Рубин, while byId(null), byId("") and byId("Gold") all fall back to
         * all.first(), the gold theme. The result is never null as long as all is not empty.
         */
        fun byId(id: String?): RadioTheme = all.firstOrNull { it.id == id } ?: all.first()

        /**
         * Matches the id of the first entry in all, so byId(DEFAULT) and the fallback in byId give
         * the same theme. byId does not read this constant, so reordering all would make the two
         * differ.
         */
        const val DEFAULT = "gold"
        const val PREF = "theme"

        /**
         * Order matters because the first element is the fallback in byId. Colours written with
         * eight hex digits are read as AARRGGBB. For example, gold's card "#E2160E08" has alpha
         * 0xE2 = 226 of 255, about 89% opaque, and its line "#29E8C15A" has alpha 0x29 = 41, about
         * 16%. Six-digit colours are fully opaque. Danger is "#FF6B5A" in the five dark themes and
         * darker in ivory.
         */
        val all: List<RadioTheme> = listOf(
            RadioTheme(
                id = "gold",
                label = "Золото",
                swatch = Color.parseColor("#E8C15A"),
                bg = Color.parseColor("#0A0906"),
                card = Color.parseColor("#E2160E08"),
                ink = Color.parseColor("#F4EAD4"),
                muted = Color.parseColor("#B7A88A"),
                accent = Color.parseColor("#E8C15A"),
                accentSoft = Color.parseColor("#F3D78A"),
                accentDeep = Color.parseColor("#C9A046"),
                btnInk = Color.parseColor("#1A1408"),
                lime = Color.parseColor("#9FD36B"),
                danger = Color.parseColor("#FF6B5A"),
                line = Color.parseColor("#29E8C15A"),
                glow = Color.parseColor("#4DE8C15A"),
            ),
            RadioTheme(
                id = "night",
                label = "Ночь",
                swatch = Color.parseColor("#C5D4E8"),
                bg = Color.parseColor("#060810"),
                card = Color.parseColor("#E60A0E16"),
                ink = Color.parseColor("#E8EEF8"),
                muted = Color.parseColor("#9AA8BF"),
                accent = Color.parseColor("#C5D4E8"),
                accentSoft = Color.parseColor("#E4EEF8"),
                accentDeep = Color.parseColor("#8FA3BC"),
                btnInk = Color.parseColor("#0A0E16"),
                lime = Color.parseColor("#7ED0C8"),
                danger = Color.parseColor("#FF6B5A"),
                line = Color.parseColor("#29BAD2EB"),
                glow = Color.parseColor("#47B0CEF0"),
            ),
            RadioTheme(
                id = "ruby",
                label = "Рубин",
                swatch = Color.parseColor("#E09078"),
                bg = Color.parseColor("#0C0708"),
                card = Color.parseColor("#E6160A0A"),
                ink = Color.parseColor("#F8E8E4"),
                muted = Color.parseColor("#C4A39A"),
                accent = Color.parseColor("#E09078"),
                accentSoft = Color.parseColor("#F2B8A6"),
                accentDeep = Color.parseColor("#C45A52"),
                btnInk = Color.parseColor("#1A0C0A"),
                lime = Color.parseColor("#E0C06A"),
                danger = Color.parseColor("#FF6B5A"),
                line = Color.parseColor("#2EE08A7A"),
                glow = Color.parseColor("#47DC6E5A"),
            ),
            RadioTheme(
                id = "forest",
                label = "Лес",
                swatch = Color.parseColor("#C6D48A"),
                bg = Color.parseColor("#070B08"),
                card = Color.parseColor("#E60A100C"),
                ink = Color.parseColor("#E8F0DC"),
                muted = Color.parseColor("#A3B396"),
                accent = Color.parseColor("#C6D48A"),
                accentSoft = Color.parseColor("#DDE6B0"),
                accentDeep = Color.parseColor("#8FA85A"),
                btnInk = Color.parseColor("#101408"),
                lime = Color.parseColor("#9FD36B"),
                danger = Color.parseColor("#FF6B5A"),
                line = Color.parseColor("#2EB0C478"),
                glow = Color.parseColor("#42AAC864"),
            ),
            RadioTheme(
                id = "neon",
                label = "Неон",
                swatch = Color.parseColor("#4FE0EA"),
                bg = Color.parseColor("#07080C"),
                card = Color.parseColor("#E60A0C12"),
                ink = Color.parseColor("#E8F6F8"),
                muted = Color.parseColor("#8AA8B4"),
                accent = Color.parseColor("#4FE0EA"),
                accentSoft = Color.parseColor("#8CF4F8"),
                accentDeep = Color.parseColor("#D478E8"),
                btnInk = Color.parseColor("#061014"),
                lime = Color.parseColor("#7DFFC8"),
                danger = Color.parseColor("#FF6B5A"),
                line = Color.parseColor("#2E50E0E8"),
                glow = Color.parseColor("#3D50E6F0"),
            ),
            RadioTheme(
                id = "ivory",
                label = "Слоновая кость",
                swatch = Color.parseColor("#B8923E"),
                bg = Color.parseColor("#F4ECE0"),
                card = Color.parseColor("#E6FFFCF6"),
                ink = Color.parseColor("#2C2418"),
                muted = Color.parseColor("#7A6B54"),
                accent = Color.parseColor("#B8923E"),
                accentSoft = Color.parseColor("#C9A65A"),
                accentDeep = Color.parseColor("#8A6A28"),
                btnInk = Color.parseColor("#2A2010"),
                lime = Color.parseColor("#5A8A3E"),
                danger = Color.parseColor("#C44A3A"),
                line = Color.parseColor("#38A88438"),
                glow = Color.parseColor("#47C8A046"),
                light = true,
            ),
        )
    }
}
