/*
 * Event classes posted through EventBus. Three carry no data and mark only that something changed;
 * NotificationReceived carries the details of a push notification that arrived while the app is in
 * front, fixed when it is built.
 */
package com.norrevex.genesisapp.models;

/**
 * EventBus events.
 */
public class Events {
    public static class StreamStatusUpdate {
    }

    public static class LoginStateUpdate {
    }

    public static class CheckinStatusUpdate {
    }

    // A push notification arrived while the app is in front.
    public static class NotificationReceived {
        private final String popupView;
        private final String messageId;
        private final int notificationId;
        private final boolean checkIn;

        /**
         * All four fields are final, so a receiver sees exactly the values given here.
         */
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
