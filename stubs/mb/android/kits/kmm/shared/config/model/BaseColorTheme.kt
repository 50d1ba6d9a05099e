// Stand-in for the maker's config kit (kmm shared config): the light or dark base theme.
package mb.android.kits.kmm.shared.config.model

enum class BaseColorTheme(val value: String) {
    Light("light"),
    Dark("dark")
}
