/*
 * Keeps the parsed project config in a process-wide cache that is filled lazily from the raw
 * string saved in SharedPreferences, and derives menu lists and the current menu item from it. The
 * projectConfig getter calls loadProjectConfig on first use; if parsing yields nothing, the getter
 * resets the app and logs the failure before falling back. Menu lists are recomputed on every
 * call.
 */
package com.norrevex.genesisapp.models

import com.norrevex.FmsApplication
import com.norrevex.fmskit.FmsAppearance
import com.norrevex.fmskit.utils.KitUtils
import com.norrevex.genesisapp.helpers.Logging
import com.norrevex.genesisapp.navigation.MenuHelper
import com.norrevex.genesisapp.shared.FlavorSpecific

import mb.android.kits.kmm.shared.config.ConfigHelper
import mb.android.kits.kmm.shared.config.ProjectConfig
import mb.android.kits.kmm.shared.config.getMenuItemByPageIdOrNull
import mb.android.kits.kmm.shared.config.getModuleTypeByPageIdOrNull
import mb.android.kits.kmm.shared.config.menu.Menu
import mb.android.kits.kmm.shared.config.pages.ContentType

object Config {
    private var _appearance: Appearance? = null
    private var _projectConfig: ProjectConfig? = null
    val FORM_CATEGORY_ID = "00000003-b1e5-4001-8f82-e56bda04af82"


    val projectConfig: ProjectConfig
    get() {
        // On first access, or while earlier loads have produced nothing, the getter parses the
        // saved string again.
        if (_projectConfig == null) {
            loadProjectConfig()
        }
        // Still null means nothing usable was saved. The app is reset and the failure logged, then
        // the result of parsing an empty string is forced non-null, so a null result there throws.
        if (_projectConfig == null) {
            exitOutOfLoadedChurchConfig()
            _projectConfig = ConfigHelper().getConfig("")!!
        }
        return _projectConfig!!
    }

    val appearance: Appearance
        get() = Appearance(projectConfig.settings.appearance)

    /**
     * Sorts by displayOrder, then drops items whose page module is People unless keepPeople is
     * true. For example, orders 3, 1, 2 come back as 1, 2, 3.
     */
    fun getSortedMenuWithoutUnknownItems(keepPeople: Boolean): List<Menu.MenuItem> =
        projectConfig.menu.menuItems.sortedBy { it.displayOrder }.filterNot { menu ->
            !keepPeople && projectConfig.getModuleTypeByPageIdOrNull(menu.pageId) is ContentType.People
        }

    fun getSortedMenuWithModules(keepPeople: Boolean): List<Menu.MenuItem> {
        val menuItems = getSortedMenuWithoutUnknownItems(keepPeople).toMutableList()

        // Appends fixed items after the last order. With last order 5 and check-in on, the result
        // is Check-in 6, Profile 7, Messages 8; with check-in off, it is Profile 6, Messages 7. An
        // empty list gets nothing appended.
        menuItems.lastOrNull()?.displayOrder?.also { lastDisplayOrder ->
            var offset = 1
            if (projectConfig.settings.app.chmsCheckInEnabled) {
                menuItems.add(Menu.MenuItem(lastDisplayOrder + offset++, "Check-in", "", Menu.MenuItemType.Checkin, "checkin"))
            }
            menuItems.add(Menu.MenuItem(lastDisplayOrder + offset++, "Profile", "", Menu.MenuItemType.Profile, "profile"))
            menuItems.add(Menu.MenuItem(lastDisplayOrder + offset, "Messages", "", Menu.MenuItemType.Messages, "messages"))
        }
        return menuItems
    }

    val currentMenuItem: Menu.MenuItem
        get() = getSortedMenuWithoutUnknownItems(MenuHelper.shouldShowPeopleModule()).let {
            // The stored page id wins. Otherwise the first item of the filtered list is used,
            // which throws if that list is empty.
            projectConfig.getMenuItemByPageIdOrNull(getCurrentMenuId()) ?: it[0]
        }

    /**
     * Reads the cached raw config from SharedPreferences and passes its colors to the FMS kit.
     */
    fun loadProjectConfig() {
        _projectConfig = ConfigHelper().getConfig(getSharedPrefsConfigString())
        // Nothing loaded: the projectConfig getter resets the app.
        if (_projectConfig == null) return
        // _projectConfig is already set at this point, so the getter returns it without reloading.
        FmsApplication.setAppearance(FmsAppearance(projectConfig.settings.appearance.colorScheme.action,
            projectConfig.settings.appearance.colorScheme.accent,projectConfig.settings.appearance.textColor.primaryText,
            projectConfig.settings.appearance.textColor.secondaryText, KitUtils.ThemeStyle.fromValue(projectConfig.settings.appearance.style.theme.value)))
    }

    private fun exitOutOfLoadedChurchConfig() {
        FlavorSpecific.clearAndResetAppFromNonActivityContext()
        Logging.logException(Exception("Failure to load project config from sharedpreferences."))
    }
}
