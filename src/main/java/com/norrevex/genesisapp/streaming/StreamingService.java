/*
 * A started, unbound service whose lifetime follows the shared player in StreamingState. The
 * static helpers start and stop it with an explicit intent. Each start command stops it at once
 * unless the user has started playback. Removing the app's task releases the player and ends the
 * service. onBind returns null, so it cannot be bound.
 */
package com.norrevex.genesisapp.streaming;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps a user-started stream (the player lives in StreamingState) playing while its screen is away.
 */
public class StreamingService extends Service {

    public static void StartStreamService(Context context) {
        context.startService(new Intent(context, StreamingService.class));
    }

    public static void StopStreamService(Context context) {
        context.stopService(new Intent(context, StreamingService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // userClicked is set only by a play call that got as far as preparing, and stopPlayer
        // clears it. StartStreamService therefore has to be called after play, or the service
        // stops itself straight away.
        if (!StreamingState.getInstance().isUserClicked()) {
            stopSelf();
        }
        // START_NOT_STICKY tells the system not to recreate the service if it kills the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The player is released first, which also clears userClicked. Only then does the service
        // end.
        StreamingState.getInstance().stopPlayer();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
