// Stand-in for the maker's SCCRM kit sign-in: posts the credentials to the stand-in server's
// /sccrm/signin and keeps the answered session in the kit's Settings.
package mb.android.kits.sccrm.signin

import android.content.Context
import android.os.Handler
import android.os.Looper

import java.io.IOException

import mb.android.kits.ministryid.R
import mb.android.kits.sccrm.checkin.net.CallState
import mb.android.kits.sccrm.session.entities.Session
import mb.android.kits.sccrm.session.entities.Settings

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class SignIn {

    /** The callback runs on the main thread with the saved Settings, or Error with the service's message. */
    fun signIn(context: Context, subdomain: String, username: String, password: String, callback: (CallState<Settings>) -> Unit) {
        val body = JSONObject().put("subdomain", subdomain).put("username", username).put("password", password)
        val request = Request.Builder()
            .url(context.getString(R.string.server_url) + "/sccrm/signin")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        val main = Handler(Looper.getMainLooper())
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback(CallState.Error(e.message)) }
            }

            override fun onResponse(call: Call, response: Response) {
                val state = try {
                    val answer = JSONObject(response.body?.string().orEmpty())
                    if (response.isSuccessful) CallState.Success(settingsOf(answer).also { it.save(context) })
                    else CallState.Error(answer.optString("message"))
                } catch (e: JSONException) {
                    CallState.Error(e.message)
                }
                main.post { callback(state) }
            }
        })
    }

    private fun settingsOf(answer: JSONObject) = Settings(
        sessionID = answer.getString("sessionID"),
        session = Session(answer.optString("fname"), Settings.members(answer.optJSONArray("household"))),
        preferredName = answer.optString("preferredName").takeUnless { answer.isNull("preferredName") }
    )
}
