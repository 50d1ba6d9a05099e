// Stand-in for the maker's config kit (kmm shared config): the app settings and appearance of a project config.
package mb.android.kits.kmm.shared.config.settings

import mb.android.kits.kmm.shared.config.model.BaseColorTheme

class Settings(val app: App, val appearance: Appearance) {

    class App(
        val organizationName: String,
        val etChurchId: Long,
        val resellerId: Int,
        val fmsClientId: String,
        val fmsUserId: String,
        val logoURL: String?,
        val sccrmSubdomain: String?,
        val chmsCheckInEnabled: Boolean,
        val tiledNavigation: Boolean,
        val bottomNavigation: Boolean = false
    )

    // Colours are kept as the config's strings ("#RRGGBB"); the app parses them.
    class Appearance(val colorScheme: ColorScheme, val textColor: TextColor, val style: Style)

    class ColorScheme(val action: String, val accent: String)

    class TextColor(val primaryText: String, val secondaryText: String)

    class Style(val theme: BaseColorTheme)
}
