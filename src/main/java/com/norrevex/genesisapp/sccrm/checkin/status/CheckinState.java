/*
 * Process-wide singleton keeping whether SCCRM check-in is live. isCheckinEnabled needs the config
 * flag and a subdomain that is not blank. refresh asks the server's status endpoint on OkHttp's
 * thread and reads "live" from the answer. It posts the result to the main thread, where setLive
 * stores it and posts CheckinStatusUpdate only when the value changes. Network or parse failures
 * are logged and leave the flag as it was.
 */
package com.norrevex.genesisapp.sccrm.checkin.status;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.helpers.Logging;
import com.norrevex.genesisapp.helpers.NetworkUtils;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.Events;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Whether the church's SCCRM check-in is on and live. Live is asked of the server each time the
 * navigation resumes.
 */
public class CheckinState {
    private static CheckinState instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * False until a refresh sees a live answer; changed only through setLive.
     */
    private boolean live = false;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized CheckinState getInstance() {
        if (instance == null) {
            instance = new CheckinState();
        }
        return instance;
    }

    public boolean isCheckinEnabled() {
        return Config.INSTANCE.getProjectConfig().getSettings().getApp().getChmsCheckInEnabled()
                && !KitUtils.isNullOrEmptyOrWhitespace(subdomain());
    }

    public boolean isLive() {
        return live;
    }

    /**
     * Returns at once; the answer arrives later through the callback.
     */
    public void refresh(Context context) {
        if (!isCheckinEnabled()) {
            // Check-in is off, so live is cleared right away on the caller's thread, with no
            // request.
            setLive(false);
            return;
        }
        // The subdomain is URI-encoded, e.g. "a b" is sent as "a%20b".
        Request request = new Request.Builder()
                .url(NetworkUtils.getServerUrl(context) + "/sccrm/checkin/status?subdomain=" + Uri.encode(subdomain()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // No answer: only logged, and live keeps its previous value.
                Logging.logException(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // An unknown subdomain answers with an error: check-in is not live there.
                    boolean isLive = response.isSuccessful() && new JSONObject(response.body().string()).optBoolean("live");
                    // Posted to the main looper so live and the event's handlers change on the
                    // main thread. A body without "live" gives false.
                    mainHandler.post(() -> setLive(isLive));
                } catch (JSONException e) {
                    Logging.logException(e);
                } finally {
                    // Closes the response on every path, including a JSONException from a non-JSON
                    // body.
                    response.close();
                }
            }
        });
    }

    private void setLive(boolean isLive) {
        // An unchanged value posts no event, so repeated refreshes do not repeat updates.
        if (live != isLive) {
            live = isLive;
            EventBus.getDefault().post(new Events.CheckinStatusUpdate());
        }
    }

    private String subdomain() {
        return Config.INSTANCE.getProjectConfig().getSettings().getApp().getSccrmSubdomain();
    }
}
