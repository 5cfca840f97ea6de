// Stand-in for the editor host: a key into the theme.
package noria.model

@Suppress("unused")
data class ThemeKey<T>(val key: String)
