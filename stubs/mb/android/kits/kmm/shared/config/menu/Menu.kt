// Stand-in for the maker's config kit (kmm shared config): the menu of a project config.
package mb.android.kits.kmm.shared.config.menu

class Menu(val menuItems: List<MenuItem>) {

    data class MenuItem(
        val displayOrder: Int,
        val title: String,
        val icon: String,
        val menuItemType: MenuItemType,
        val pageId: String
    )

    /**
     * The module a menu item opens. Checkin, Profile and Messages are never in a config; the app
     * appends them itself.
     */
    sealed class MenuItemType {
        object Discover : MenuItemType()
        object Events : MenuItemType()
        object Giving : MenuItemType()
        object Contact : MenuItemType()
        object Sermons : MenuItemType()
        object Calendar : MenuItemType()
        object People : MenuItemType()
        object Checkin : MenuItemType()
        object Profile : MenuItemType()
        object Messages : MenuItemType()

        companion object {
            // Config "type" of each module; null for a type this kit does not know.
            fun fromValue(value: String): MenuItemType? = when (value) {
                "discover" -> Discover
                "events" -> Events
                "giving" -> Giving
                "contact" -> Contact
                "sermons" -> Sermons
                "calendar" -> Calendar
                "people" -> People
                else -> null
            }
        }
    }
}
