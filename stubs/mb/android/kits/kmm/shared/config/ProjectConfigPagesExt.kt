// Stand-in for the maker's config kit (kmm shared config): lookups of menu items and page contents by page id.
package mb.android.kits.kmm.shared.config

import kotlin.reflect.KClass

import mb.android.kits.kmm.shared.config.menu.Menu
import mb.android.kits.kmm.shared.config.pages.ContentType

fun ProjectConfig.getMenuItemByPageIdOrNull(pageId: String): Menu.MenuItem? =
    menu.menuItems.firstOrNull { it.pageId == pageId }

/**
 * The module of a page is its first content.
 */
fun ProjectConfig.getModuleTypeByPageIdOrNull(pageId: String): ContentType? =
    pages[pageId]?.firstOrNull()

fun ProjectConfig.getGivingFromPageIdOrNull(pageId: String): ContentType.Giving? = content(pageId)

fun ProjectConfig.getEventsFromPageIdOrNull(pageId: String): ContentType.Events? = content(pageId)

fun ProjectConfig.getContactFromPageIdOrNull(pageId: String): ContentType.Contact? = content(pageId)

fun ProjectConfig.getDiscoverEventsFromPageIdOrNull(pageId: String): ContentType.DiscoverEvents? = content(pageId)

fun ProjectConfig.getDiscoverSermonsFromPageIdOrNull(pageId: String): ContentType.DiscoverSermons? = content(pageId)

fun ProjectConfig.hasContentTypeByPageId(types: List<KClass<out ContentType>>, pageId: String): Boolean =
    pages[pageId].orEmpty().any { content -> types.any { it.java.isInstance(content) } }

private inline fun <reified T : ContentType> ProjectConfig.content(pageId: String): T? =
    pages[pageId]?.filterIsInstance<T>()?.firstOrNull()
