// Stand-in for the maker's SCCRM kit settings: the signed-in SCCRM session, kept in the kit's own
// preferences file.
package mb.android.kits.sccrm.session.entities

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

/** A member of the signed-in person's household, who can be checked in. */
class HouseholdMember(val id: String, val name: String)

class Session(val fname: String?, val household: List<HouseholdMember>)

class Settings(
    var sessionID: String? = null,
    var session: Session? = null,
    var preferredName: String? = null
) {
    val isLoggedIn: Boolean
        get() = !sessionID.isNullOrBlank()

    fun save(context: Context) {
        val household = JSONArray()
        session?.household?.forEach { household.put(JSONObject().put("id", it.id).put("name", it.name)) }
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
            .putString("sessionID", sessionID)
            .putString("fname", session?.fname)
            .putString("household", household.toString())
            .putString("preferredName", preferredName)
            .commit()
    }

    companion object {
        internal const val PREFS_FILE = "sccrm_kit_settings"

        fun load(context: Context): Settings {
            val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            val sessionID = prefs.getString("sessionID", null)
            // A session exists only while a session id is stored.
            val session = sessionID?.let {
                Session(prefs.getString("fname", null), members(JSONArray(prefs.getString("household", "[]"))))
            }
            return Settings(sessionID, session, prefs.getString("preferredName", null))
        }

        internal fun members(household: JSONArray?) = (0 until (household?.length() ?: 0)).map { i ->
            household!!.getJSONObject(i).let { HouseholdMember(it.getString("id"), it.getString("name")) }
        }
    }
}
