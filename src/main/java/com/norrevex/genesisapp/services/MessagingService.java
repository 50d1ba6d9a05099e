package com.norrevex.genesisapp.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.helpers.NavigationUtil;
import com.norrevex.genesisapp.models.Events;
import com.norrevex.genesisapp.shared.FlavorSpecific;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the new-message pushes and posts the app's notifications.
 */
public class MessagingService extends FirebaseMessagingService {
    private static final String CHECKIN_CHANNEL_ID = "checkin";
    private static final String MESSAGES_CHANNEL_ID = "messages";
    // One id each, so a later notification replaces the earlier one.
    private static final int CHECKIN_NOTIFICATION_ID = 15;
    private static final int MESSAGE_NOTIFICATION_ID = 16;

    /**
     * The message id is kept for the navigation, the tiled menu pops the title up, and the
     * notification opens the app on that message.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String messageId = message.getData().get("messageId"), title = message.getData().get("title");
        NavigationUtil.setMessageId(this, messageId);
        EventBus.getDefault().post(new Events.NotificationReceived(title, messageId, MESSAGE_NOTIFICATION_ID, false));
        manager(this).notify(MESSAGE_NOTIFICATION_ID, builder(this, MESSAGES_CHANNEL_ID, R.string.nav_messages, FlavorSpecific.getLaunchForMessagesIntent(this))
                .setSmallIcon(R.drawable.msg_icon_black)
                .setContentTitle(title)
                .build());
    }

    public void sendCheckinNotification(Context context, String title, String body, Bitmap qrCode) {
        manager(context).notify(CHECKIN_NOTIFICATION_ID, builder(context, CHECKIN_CHANNEL_ID, R.string.checkin_notification_channel, FlavorSpecific.getLaunchIntent(context))
                .setSmallIcon(R.drawable.checkin_pin)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(qrCode))
                .build());
    }

    // A notification on its channel, made if new, whose tap opens the given intent.
    private static NotificationCompat.Builder builder(Context context, String channelId, int channelName, Intent open) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager(context).createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(channelName), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The channel id as request code keeps the two launch intents apart.
        PendingIntent openApp = PendingIntent.getActivity(context, channelId.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, channelId).setContentIntent(openApp).setAutoCancel(true);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
