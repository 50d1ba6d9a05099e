package com.norrevex.genesisapp.streaming;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps a stream the user started playing while the screen that shows it is away. The player itself
 * lives in StreamingState; the service keeps the process in the started state and ends the player
 * when the app's task is removed.
 */
public class StreamingService extends Service {

    public static void StartSteamService(Context context) {
        context.startService(new Intent(context, StreamingService.class));
    }

    public static void StopStreamService(Context context) {
        context.stopService(new Intent(context, StreamingService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing the user started is playing, so there is nothing to keep.
        if (!StreamingState.getInstance().isUserClicked()) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        StreamingState.getInstance().stopPlayer();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
