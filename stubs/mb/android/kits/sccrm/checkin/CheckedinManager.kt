// Stand-in for the maker's SCCRM kit check-in manager: checks people in through the stand-in server
// (POST /sccrm/checkin), keeps the result in the kit's preferences and the code through QrCodeService.
package mb.android.kits.sccrm.checkin

import android.os.Handler
import android.os.Looper
import mb.android.kits.ministryid.R
import mb.android.kits.sccrm.SccrmKit
import mb.android.kits.sccrm.checkin.net.CallState
import mb.android.kits.sccrm.service.QrCodeService
import mb.android.kits.sccrm.session.entities.Settings
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

object CheckedinManager {
    private const val PREFS = "sccrm_checkins"
    private const val KEY_CHECKINS = "checkins"

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    class Checkin(val id: String, val name: String, val success: Boolean)

    class StoredCheckins(val checkins: List<Checkin>)

    fun hasSuccessfulCheckedInPeople(): Boolean = getStoredCheckins()?.checkins?.any { it.success } == true

    // Kept check-ins count only for the SCCRM session that made them and until their code expires.
    fun getStoredCheckins(): StoredCheckins? {
        val stored = prefs().getString(KEY_CHECKINS, null) ?: return null
        val json = JSONObject(stored)
        if (json.optString("sessionID") != Settings.load(SccrmKit.context).sessionID ||
            json.getLong("expiresAt") < System.currentTimeMillis()) {
            return null
        }
        return StoredCheckins(checkins(json))
    }

    // A person checked in again replaces the earlier result; the callback runs on the main thread.
    fun checkIn(people: List<Any>, callback: (CallState<StoredCheckins>) -> Unit) {
        val context = SccrmKit.context
        val sessionID = Settings.load(context).sessionID
        val request = Request.Builder()
            .url(context.getString(R.string.server_url) + "/sccrm/checkin")
            .header("Authorization", sessionID ?: "")
            .post(JSONObject().put("people", JSONArray(people)).toString().toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback(CallState.Error(e.message)) }
            }

            override fun onResponse(call: Call, response: Response) {
                val state = try {
                    val json = JSONObject(response.body!!.string())
                    if (response.isSuccessful) {
                        store(sessionID, json)
                        CallState.Success(getStoredCheckins()!!)
                    } else {
                        CallState.Error(json.optString("message"))
                    }
                } catch (e: JSONException) {
                    CallState.Error(e.message)
                } finally {
                    response.close()
                }
                mainHandler.post { callback(state) }
            }
        })
    }

    private fun store(sessionID: String?, answer: JSONObject) {
        val merged = (getStoredCheckins()?.checkins.orEmpty() + checkins(answer)).associateBy { it.id }.values
        val expiresAt = answer.getLong("expiresAt")
        prefs().edit().putString(KEY_CHECKINS, JSONObject()
            .put("sessionID", sessionID)
            .put("expiresAt", expiresAt)
            .put("checkins", JSONArray(merged.map { JSONObject().put("id", it.id).put("name", it.name).put("success", it.success) }))
            .toString()).apply()
        QrCodeService().storeCode(answer.getString("qrCode"), expiresAt)
    }

    private fun checkins(json: JSONObject): List<Checkin> = json.getJSONArray("checkins").let { list ->
        (0 until list.length()).map { list.getJSONObject(it).run { Checkin(getString("id"), getString("name"), getBoolean("success")) } }
    }

    private fun prefs() = SccrmKit.context.getSharedPreferences(PREFS, 0)
}
