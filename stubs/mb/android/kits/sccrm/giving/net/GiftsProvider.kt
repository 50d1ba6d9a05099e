// Stand-in for the maker's SCCRM kit gifts client: the signed-in SCCRM person's gifts from the
// stand-in server's /sccrm/gifts.
package mb.android.kits.sccrm.giving.net

import com.norrevex.genesisapp.models.login.Gift

import java.io.IOException

import mb.android.kits.ministryid.R
import mb.android.kits.sccrm.SccrmKit
import mb.android.kits.sccrm.checkin.net.CallState
import mb.android.kits.sccrm.session.entities.Settings

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class GiftsProvider {

    /** Reports Loading at once, then Success or Error on OkHttp's thread. */
    fun requestData(callback: (CallState<List<Gift>>) -> Unit) {
        callback(CallState.Loading)
        val context = SccrmKit.context
        val request = Request.Builder()
            .url(context.getString(R.string.server_url) + "/sccrm/gifts")
            .header("Authorization", Settings.load(context).sessionID ?: "")
            .build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback(CallState.Error(e.message))

            override fun onResponse(call: Call, response: Response) {
                val text = response.body?.string().orEmpty()
                callback(
                    try {
                        if (response.isSuccessful) CallState.Success(Gift.giftsFromJSON(text))
                        else CallState.Error(JSONObject(text).optString("message"))
                    } catch (e: JSONException) {
                        CallState.Error(e.message)
                    }
                )
            }
        })
    }
}
