package com.norrevex.genesisapp.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.shared.FlavorSpecific;

public class MessagingService {
    private static final String CHECKIN_CHANNEL_ID = "checkin";
    // One id, so a later check-in notification replaces the earlier one.
    private static final int CHECKIN_NOTIFICATION_ID = 15;

    public void sendCheckinNotification(Context context, String title, String body, Bitmap qrCode) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHECKIN_CHANNEL_ID,
                    context.getString(R.string.checkin_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent openApp = PendingIntent.getActivity(context, 0, FlavorSpecific.getLaunchIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHECKIN_CHANNEL_ID)
                .setSmallIcon(R.drawable.checkin_pin)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(qrCode))
                .setContentIntent(openApp)
                .setAutoCancel(true);
        manager.notify(CHECKIN_NOTIFICATION_ID, builder.build());
    }
}
