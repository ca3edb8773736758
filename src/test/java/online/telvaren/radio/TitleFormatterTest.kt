/*
 * Pins TitleFormatter's cleanup and choice rules with literal input and output pairs, and any
 * change to those rules must keep every pair.
 */
package online.telvaren.radio

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TitleFormatterTest {
    @Test
    fun prettyCleansStreamTitles() {
        assertEquals("Artist - Song", TitleFormatter.pretty("StreamTitle='Artist - Song';"))
        // Collapses repeated spaces and drops a trailing tag and the file extension.
        assertEquals("Artist - Song", TitleFormatter.pretty("Artist  -  Song (Official Audio).mp3"))
        assertEquals("Dj Shadow - Midnight City", TitleFormatter.pretty("DJ SHADOW - MIDNIGHT CITY"))
        // Disc prefixes are removed, whether written in Latin or in Cyrillic.
        assertEquals("Song", TitleFormatter.pretty("CD1 - Song"))
        assertEquals("ДДТ - Осень", TitleFormatter.pretty("Диск 2 - ДДТ - Осень"))
        // A site name is stripped at either end of the title.
        assertEquals("Мумий Тролль - Владивосток 2000", TitleFormatter.pretty("www.muzofond.fm - Мумий Тролль - Владивосток 2000"))
        assertEquals("Земфира - Хочешь", TitleFormatter.pretty("Земфира - Хочешь - www.zvuk.example"))
        assertEquals("Rock & Roll", TitleFormatter.pretty("Rock &amp; Roll"))
    }

    @Test
    fun chooseTitlePrefersARealTitleOverGenericOnes() {
        // A generic title loses to the stream's ICY text. A station name, or a numbered track with
        // no ICY text, gives the station name.
        assertEquals("Artist - Song", TitleFormatter.chooseTitle("Прямой эфир", "StreamTitle='Artist - Song';"))
        assertEquals("Song", TitleFormatter.chooseTitle("Song", "Other"))
        assertEquals("TELVAREN.online", TitleFormatter.chooseTitle("telvaren.online", null))
        assertEquals("TELVAREN.online", TitleFormatter.chooseTitle("Трек 07", null))
    }

    @Test
    fun chooseArtistFallsBackToTheStation() {
        // The artist is kept unless it is the station name.
        assertEquals("Artist", TitleFormatter.chooseArtist("Artist", "Song", "Song"))
        assertEquals("TELVAREN.online", TitleFormatter.chooseArtist("telvaren", "Song", "Song"))
    }
}
