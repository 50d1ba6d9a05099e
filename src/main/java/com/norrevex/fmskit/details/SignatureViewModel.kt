package com.norrevex.fmskit.details

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.norrevex.fmskit.network.CallState
import com.norrevex.fmskit.utils.EventLiveData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Uploads the form's signatures. One per activity, shared by the form's signature fields.
 */
class SignatureViewModel : ViewModel() {
    private val client = OkHttpClient()
    private lateinit var uploadUrl: String

    /** A signature drawn in [com.norrevex.fmskit.list.SignatureFragment]. */
    val itemSelectedEvent = EventLiveData<Bitmap>()
    val uploadEvent = EventLiveData<CallState<String>>()

    fun initialize(uploadUrl: String) {
        this.uploadUrl = uploadUrl
    }

    /**
     * Posts the bitmap as a PNG; the answer's data.url is the stored file. The upload URL's token
     * goes in the Authorization header the service reads.
     */
    fun uploadBitmap(bitmap: Bitmap?) {
        if (bitmap == null) return uploadEvent.postValue(CallState.Error(null))
        uploadEvent.postValue(CallState.Loading)
        val png = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
        val url = uploadUrl.toHttpUrl()
        val request = Request.Builder().url(url)
            .header("Authorization", url.queryParameter("token").orEmpty())
            .post(png.toByteArray().toRequestBody("image/png".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                uploadEvent.postValue(CallState.Error(e.message))
            }

            override fun onResponse(call: Call, response: Response) {
                val state = try {
                    val json = JSONObject(response.use { it.body!!.string() })
                    if (json.optBoolean("success")) CallState.Success(json.getJSONObject("data").getString("url"))
                    else CallState.Error(json.optString("message"))
                } catch (e: JSONException) {
                    CallState.Error(e.message)
                }
                uploadEvent.postValue(state)
            }
        })
    }

    /**
     * The field has handled the current events, so a field observing later does not get them.
     */
    fun onDismiss() {
        itemSelectedEvent.markHandled()
        uploadEvent.markHandled()
    }
}
