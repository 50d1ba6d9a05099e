/*
 * Signs in to the giving server through a caller-supplied Volley queue, copies the answer into the
 * UserSession read at construction and saves it. Both public login methods only build a JSON body
 * and hand it to one private login path. That path sends a parse failure or an HTTP error body to
 * onResponseFailure and a missing response to onRequestFailure. The giving history instead uses a
 * static OkHttp client, sends the given session's token and parses the reply into gifts. messageOf
 * turns an error body into a message for both paths.
 */
package com.norrevex.genesisapp.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norrevex.fmskit.models.PaymentMethod;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.helpers.NetworkUtils;
import com.norrevex.genesisapp.models.login.Gift;
import com.norrevex.genesisapp.models.login.Organization;
import com.norrevex.genesisapp.models.login.OrganizationFund;
import com.norrevex.genesisapp.models.login.User;
import com.norrevex.genesisapp.services.handlers.ResponseHandler;
import com.norrevex.genesisapp.services.handlers.ResponseListHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Signs in at the giving service (filling the saved UserSession) and reads the giving history.
 */
public class LoginService {

    /**
     * One client is shared by every instance, so history calls reuse its connection pool and
     * threads.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private final Context mContext;
    private final UserSession mSession;

    /**
     * Private, so instances come only from load, which passes the application context.
     */
    private LoginService(Context context) {
        mContext = context;
        // Read once here. loginWithGiving takes the username and password from it, and fillSession
        // writes the answer into it.
        mSession = UserSession.load(context);
    }

    /** Works on the session saved at the time of this call. */
    public static LoginService load(Context context) {
        // Keeping the application context lets the instance outlive the calling screen while its
        // requests are pending.
        return new LoginService(context.getApplicationContext());
    }

    /** Signs in with the saved session's username and password. */
    public void loginWithGiving(String clientId, ResponseHandler<Boolean> handler, RequestQueue queue) {
        Map<String, Object> body = new HashMap<>();
        body.put("clientId", clientId);
        body.put("username", mSession.username);
        body.put("password", mSession.password);
        login("/giving/login", body, handler, queue);
    }

    public void loginBySccrmSession(String clientId, String sessionId, long etChurchId, ResponseHandler<Boolean> handler, RequestQueue queue) {
        Map<String, Object> body = new HashMap<>();
        body.put("clientId", clientId);
        body.put("sessionId", sessionId);
        body.put("churchId", etChurchId);
        login("/giving/login/sccrm", body, handler, queue);
    }

    private void login(String path, Map<String, Object> body, ResponseHandler<Boolean> handler, RequestQueue queue) {
        // The URL is the server base for this context plus the path, e.g. base + "/giving/login";
        // the body map is turned into JSON once here.
        queue.add(new JsonObjectRequest(Request.Method.POST, NetworkUtils.getServerUrl(mContext) + path, new JSONObject(body),
                response -> {
                    // If any expected field is missing or has the wrong type, fillSession throws
                    // before save, and the handler gets the parse message instead of success.
                    try {
                        fillSession(response);
                        handler.onSuccess(true);
                    } catch (JSONException e) {
                        handler.onResponseFailure(e.getMessage(), e);
                    }
                },
                error -> {
                    // No networkResponse means no HTTP answer arrived, such as a timeout or no
                    // connection. It is reported as a request failure with a null OkHttp call.
                    if (error.networkResponse == null) {
                        handler.onRequestFailure(null, error);
                    } else {
                        // The error body is decoded as UTF-8 and reduced to its message field when
                        // it is JSON.
                        handler.onResponseFailure(messageOf(new String(error.networkResponse.data, StandardCharsets.UTF_8)), error);
                    }
                }));
    }

    /**
     * Every field is read and set before save, and the expiry is stored last under the person id
     * just read.
     */
    private void fillSession(JSONObject response) throws JSONException {
        mSession.sessionToken = response.getString("sessionToken");
        mSession.personID = response.getInt("personId");
        mSession.user = User.fromJSON(response.getJSONObject("user").toString());
        mSession.organization = Organization.fromJSON(response.getJSONObject("organization").toString());
        mSession.funds = OrganizationFund.fundsFromJSON(response.getJSONArray("funds").toString());
        mSession.paymentMethods = PaymentMethod.methodsFromJSON(response.getJSONArray("paymentMethods").toString());
        mSession.save(mContext);
        KitUtils.saveExpirationTimeToUserPrefs(mSession.personID, response.getLong("expiresAt"), mContext);
    }

    /**
     * The token comes from the session argument, not from the one held by this instance; the
     * returned Call lets the caller cancel the request.
     */
    public Call getGivingHistoryForCurrentSession(UserSession session, ResponseListHandler<Gift> handler) {
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(NetworkUtils.getServerUrl(mContext) + "/giving/history")
                .header("Authorization", session.sessionToken)
                .build();
        Call call = sClient.newCall(request);
        // enqueue runs the request off the calling thread, and exactly one of the two callbacks
        // then runs on OkHttp's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.onRequestFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status check, so the same text serves both the
                // error message and the gift parse.
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    // A non-2xx reply passes no exception, only the server's message or its raw
                    // text.
                    handler.onResponseFailure(messageOf(text), null);
                    return;
                }
                try {
                    handler.onSuccess(Gift.giftsFromJSON(text));
                } catch (JSONException e) {
                    handler.onResponseFailure(e.getMessage(), e);
                }
            }
        });
        return call;
    }

    /** The message of an {"message":"..."} answer, or the text as it is. */
    private static String messageOf(String text) {
        // Example: {"message":"Bad password"} gives Bad password, while plain text or JSON without
        // a message field comes back unchanged.
        try {
            return new JSONObject(text).getString("message");
        } catch (JSONException e) {
            return text;
        }
    }
}
