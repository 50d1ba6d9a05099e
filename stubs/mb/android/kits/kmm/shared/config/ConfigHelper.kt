// Stand-in for the maker's config kit (kmm shared config): parses a church's project config JSON.
package mb.android.kits.kmm.shared.config

import mb.android.kits.kmm.shared.config.menu.Menu
import mb.android.kits.kmm.shared.config.model.BaseColorTheme
import mb.android.kits.kmm.shared.config.model.FeaturedType
import mb.android.kits.kmm.shared.config.pages.ContentType
import mb.android.kits.kmm.shared.config.pages.TabType
import mb.android.kits.kmm.shared.config.settings.Settings

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/*
 * The config JSON this stand-in reads:
 * {
 *   "settings": {
 *     "app": { "organizationName", "etChurchId", "resellerId", "fmsClientId", "fmsUserId",
 *              "logoURL"?, "sccrmSubdomain"?, "chmsCheckInEnabled"?, "tiledNavigation"?,
 *              "bottomNavigation"? },
 *     "appearance": { "colorScheme": {"action","accent"}, "textColor": {"primaryText","secondaryText"},
 *                     "style": {"theme": "light"|"dark"} } },
 *   "menu": [ {"displayOrder","title","icon","type","pageId"} ],
 *           type: discover, events, giving, contact, sermons, calendar, people
 *   "pages": { "<pageId>": [ content, ... ] }
 * }
 * A content is {"type": ...} plus its fields:
 *   "sermons", "calendar", "people": nothing more
 *   "discoverSermons": "featuredMode": {"id"?, "featuredType": "featured"|"latest"}
 *   "discoverEvents": "formCategoryId"
 *   "events": "layoutType", "showFeatured", "featuredMode"
 *   "giving": "tabs": [ {"type":"give","title","formId"} | {"type":"history","title"}
 *                      | {"type":"special","title","specialDonationCategoryId"} ]
 *   "contact": "tabs": [ {"type":"contact","title","formId"} | {"type":"prayer","title","formId"} ]
 * Menu items, contents and tabs of a type this kit does not know are left out.
 */
class ConfigHelper {

    // Null when the text is not JSON of that shape (a required field missing or of the wrong kind, an unknown theme).
    fun getConfig(raw: String): ProjectConfig? = try {
        val json = JSONObject(raw)
        val pages = json.optJSONObject("pages") ?: JSONObject()
        ProjectConfig(
            parseSettings(json.getJSONObject("settings")),
            Menu(json.getJSONArray("menu").objects().mapNotNull(::parseMenuItem)),
            pages.keys().asSequence().associateWith { pages.getJSONArray(it).objects().mapNotNull(::parseContent) },
            raw
        )
    } catch (e: JSONException) {
        null
    }

    private fun parseSettings(json: JSONObject): Settings {
        val app = json.getJSONObject("app")
        val appearance = json.getJSONObject("appearance")
        val colorScheme = appearance.getJSONObject("colorScheme")
        val textColor = appearance.getJSONObject("textColor")
        val theme = appearance.getJSONObject("style").getString("theme")
        return Settings(
            Settings.App(
                app.getString("organizationName"),
                app.getLong("etChurchId"),
                app.getInt("resellerId"),
                app.getString("fmsClientId"),
                app.getString("fmsUserId"),
                app.optStringOrNull("logoURL"),
                app.optStringOrNull("sccrmSubdomain"),
                app.optBoolean("chmsCheckInEnabled"),
                app.optBoolean("tiledNavigation"),
                app.optBoolean("bottomNavigation")
            ),
            Settings.Appearance(
                Settings.ColorScheme(colorScheme.getString("action"), colorScheme.getString("accent")),
                Settings.TextColor(textColor.getString("primaryText"), textColor.getString("secondaryText")),
                Settings.Style(BaseColorTheme.values().firstOrNull { it.value == theme }
                    ?: throw JSONException("Unknown theme $theme"))
            )
        )
    }

    private fun parseMenuItem(json: JSONObject): Menu.MenuItem? {
        val type = Menu.MenuItemType.fromValue(json.getString("type")) ?: return null
        return Menu.MenuItem(json.getInt("displayOrder"), json.getString("title"), json.optString("icon"),
            type, json.getString("pageId"))
    }

    private fun parseContent(json: JSONObject): ContentType? = when (json.getString("type")) {
        "sermons" -> ContentType.Sermons
        "calendar" -> ContentType.Calendar
        "people" -> ContentType.People
        "discoverSermons" -> ContentType.DiscoverSermons(parseFeaturedMode(json.getJSONObject("featuredMode")))
        "discoverEvents" -> ContentType.DiscoverEvents(json.getString("formCategoryId"))
        "events" -> ContentType.Events(ContentType.LayoutType(json.getString("layoutType")),
            json.optBoolean("showFeatured"), parseFeaturedMode(json.getJSONObject("featuredMode")))
        "giving" -> ContentType.Giving(json.getJSONArray("tabs").objects().mapNotNull(::parseGivingTab))
        "contact" -> ContentType.Contact(json.getJSONArray("tabs").objects().mapNotNull(::parseContactTab))
        else -> null
    }

    private fun parseFeaturedMode(json: JSONObject): ContentType.FeaturedMode {
        val name = json.getString("featuredType")
        return ContentType.FeaturedMode(json.optStringOrNull("id"),
            FeaturedType.values().firstOrNull { it.displayName == name }
                ?: throw JSONException("Unknown featured type $name"))
    }

    private fun parseGivingTab(json: JSONObject): TabType.GivingTab? = when (json.getString("type")) {
        "give" -> TabType.GivingTab.Give(json.getString("title"), json.getString("formId"))
        "history" -> TabType.GivingTab.History(json.getString("title"))
        "special" -> TabType.GivingTab.Special(json.getString("title"), json.getString("specialDonationCategoryId"))
        else -> null
    }

    private fun parseContactTab(json: JSONObject): TabType.ContactTab? = when (json.getString("type")) {
        "contact" -> TabType.ContactTab.Contact(json.getString("title"), json.getString("formId"))
        "prayer" -> TabType.ContactTab.Prayer(json.getString("title"), json.getString("formId"))
        else -> null
    }

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    // JSON null and a missing key both give null.
    private fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else getString(name)
}
