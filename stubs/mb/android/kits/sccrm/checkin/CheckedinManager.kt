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

    class Checkin(val id: String, val name: String, val success: Boolean) {
        fun toJson(): JSONObject = JSONObject().put("id", id).put("name", name).put("success", success)

        companion object {
            fun fromJson(json: JSONObject) = Checkin(json.getString("id"), json.getString("name"), json.getBoolean("success"))
        }
    }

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
        val list = json.getJSONArray("checkins")
        return StoredCheckins((0 until list.length()).map { Checkin.fromJson(list.getJSONObject(it)) })
    }

    /**
     * Checks in the given people of the signed-in household. Their results are merged into the
     * kept ones (a person checked in again replaces the earlier result); the callback runs on the
     * main thread.
     */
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
        val merged = LinkedHashMap<String, Checkin>()
        getStoredCheckins()?.checkins?.forEach { merged[it.id] = it }
        val list = answer.getJSONArray("checkins")
        for (i in 0 until list.length()) {
            Checkin.fromJson(list.getJSONObject(i)).let { merged[it.id] = it }
        }

        val expiresAt = answer.getLong("expiresAt")
        val checkins = JSONArray(merged.values.map { it.toJson() })
        prefs().edit().putString(KEY_CHECKINS, JSONObject()
            .put("sessionID", sessionID)
            .put("expiresAt", expiresAt)
            .put("checkins", checkins)
            .toString()).apply()
        QrCodeService().storeCode(answer.getString("qrCode"), expiresAt)
    }

    private fun prefs() = SccrmKit.context.getSharedPreferences(PREFS, 0)
}
