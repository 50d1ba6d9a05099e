// Stand-in for the maker's config kit (kmm shared config): the parsed project config of one church.
package mb.android.kits.kmm.shared.config

import mb.android.kits.kmm.shared.config.menu.Menu
import mb.android.kits.kmm.shared.config.pages.ContentType
import mb.android.kits.kmm.shared.config.settings.Settings

/**
 * [pages] maps a page id to its contents, in config order. [raw] is the JSON text it was parsed from.
 */
class ProjectConfig(
    val settings: Settings,
    val menu: Menu,
    val pages: Map<String, List<ContentType>>,
    val raw: String
)
