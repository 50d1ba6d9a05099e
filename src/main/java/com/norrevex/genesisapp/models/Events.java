package com.norrevex.genesisapp.models;

/**
 * EventBus events, posted with EventBus.getDefault().post(new Events.X()).
 */
public class Events {

    /** The live stream started or stopped. */
    public static class StreamStatusUpdate {
    }

    /** A user signed in or out. */
    public static class LoginStateUpdate {
    }

    /** Check-in became live or someone was checked in. */
    public static class CheckinStatusUpdate {
    }

    /** A push notification arrived while the app is in front. */
    public static class NotificationReceived {
        private final String popupView;
        private final String messageId;
        private final int notificationId;
        private final boolean checkIn;

        public NotificationReceived(String popupView, String messageId, int notificationId, boolean checkIn) {
            this.popupView = popupView;
            this.messageId = messageId;
            this.notificationId = notificationId;
            this.checkIn = checkIn;
        }

        public String getPopupView() {
            return popupView;
        }

        public String getMessageId() {
            return messageId;
        }

        public int getNotificationId() {
            return notificationId;
        }

        public boolean getCheckIn() {
            return checkIn;
        }
    }
}
