// Stand-in for a collections helper of an outside library under obfuscated names: the newest
// gallery rows first, through the Kotlin standard library.
package u3080u3080u3029u3029u311b.u311bu3029u3029u311bu311bu311bu3080u3080u311bu3080

object u311bu311bu3029u311bu311b {
    fun `ㄛむㄛむ〩ㄛㄛむ`(list: List<String>): List<String> = list.reversed()
}

fun <T> List<T>.`ㄛむㄛむ〩ㄛㄛむ`(): List<T> = reversed()
