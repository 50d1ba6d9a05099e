// Stand-in for the maker's SCCRM kit settings: the signed-in SCCRM session, kept in the kit's own
// preferences file.
package mb.android.kits.sccrm.session.entities

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

/** A member of the signed-in person's household, who can be checked in. */
class HouseholdMember(val id: String, val name: String)

class Session(val fname: String?, val lname: String?, val household: List<HouseholdMember>)

class Settings(
    var sessionID: String? = null,
    var session: Session? = null,
    var preferredName: String? = null,
    var subdomain: String? = null
) {
    val isLoggedIn: Boolean
        get() = !sessionID.isNullOrBlank()

    fun save(context: Context) {
        val household = JSONArray()
        session?.household?.forEach { household.put(JSONObject().put("id", it.id).put("name", it.name)) }
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
            .putString("sessionID", sessionID)
            .putString("fname", session?.fname)
            .putString("lname", session?.lname)
            .putString("household", household.toString())
            .putString("preferredName", preferredName)
            .putString("subdomain", subdomain)
            .commit()
    }

    companion object {
        internal const val PREFS_FILE = "sccrm_kit_settings"

        fun load(context: Context): Settings {
            val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            val sessionID = prefs.getString("sessionID", null)
            // A session exists only while a session id is stored.
            val session = sessionID?.let {
                val household = JSONArray(prefs.getString("household", "[]"))
                Session(
                    prefs.getString("fname", null),
                    prefs.getString("lname", null),
                    (0 until household.length()).map { i ->
                        household.getJSONObject(i).let { HouseholdMember(it.getString("id"), it.getString("name")) }
                    }
                )
            }
            return Settings(sessionID, session, prefs.getString("preferredName", null), prefs.getString("subdomain", null))
        }
    }
}
