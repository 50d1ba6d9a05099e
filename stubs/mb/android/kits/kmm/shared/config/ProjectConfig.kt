// Stand-in for the maker's config kit (kmm shared config): the parsed project config of one church.
package mb.android.kits.kmm.shared.config

import mb.android.kits.kmm.shared.config.menu.Menu
import mb.android.kits.kmm.shared.config.pages.ContentType
import mb.android.kits.kmm.shared.config.settings.Settings

/**
 * [pages] maps a page id to the contents of that page, in config order. [raw] is the JSON text
 * the config was parsed from, kept so it can be stored and parsed again.
 */
class ProjectConfig(
    val settings: Settings,
    val menu: Menu,
    val pages: Map<String, List<ContentType>>,
    val raw: String
)
