/*
 * Shows a notification in-app as a popup and routes a tap. show inflates a TextView styled with
 * the configured Appearance and places it in a full-width PopupWindow at the top of the anchor's
 * window. A tap dismisses the popup and calls open. open cancels the matching system notification
 * by id. It then starts QRCodeActivity for a check-in, or otherwise MessageListActivity with the
 * message id and the out-of-app flag.
 */
package com.norrevex.genesisapp.widgets;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.messages.MessageDetailActivity;
import com.norrevex.genesisapp.messages.MessageListActivity;
import com.norrevex.genesisapp.models.Appearance;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.sccrm.qrcode.QRCodeActivity;

/**
 * A notification that arrived while the tiled menu is up, as a popup over the menu. A tap opens
 * the check-in code or the message.
 */
public class NotificationPopover {
    private final FragmentActivity mActivity;
    private final View mAnchor;
    /**
     * Holds the popup's text, which show passes to setText.
     */
    private final String mPopupView;
    private final String mMessageId;
    private final int mNotificationId;
    private final boolean mCheckIn;

    public NotificationPopover(FragmentActivity activity, View anchor, String popupView, String messageId, int notificationId, boolean checkIn) {
        mActivity = activity;
        mAnchor = anchor;
        mPopupView = popupView;
        mMessageId = messageId;
        mNotificationId = notificationId;
        mCheckIn = checkIn;
    }

    public void show() {
        Appearance appearance = Config.INSTANCE.getAppearance();
        // The layout's root must be a TextView or the cast fails. With a null parent, the XML's
        // layout params are dropped, and the popup size comes from the PopupWindow constructor.
        TextView view = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.notification_popover, null);
        view.setText(mPopupView);
        view.setTextColor(appearance.getPrimaryTextColor());
        view.setBackgroundColor(appearance.getBackgroundColor());

        // The final true makes the popup focusable, so it takes key input while shown.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.setOnClickListener(v -> {
            popupWindow.dismiss();
            open();
        });
        // The anchor only supplies the window. Gravity.TOP with zero offsets puts the popup at the
        // top edge of that window.
        popupWindow.showAtLocation(mAnchor, Gravity.TOP, 0, 0);
    }

    private void open() {
        ((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(mNotificationId);
        Intent intent;
        if (mCheckIn) {
            intent = new Intent(mActivity, QRCodeActivity.class);
        } else {
            intent = new Intent(mActivity, MessageListActivity.class);
            // mMessageId is used only on this branch. A check-in opens the code screen without it.
            intent.putExtra("MESSAGE_ID_ARG", mMessageId);
            intent.putExtra(MessageDetailActivity.Companion.getMESSAGE_FROM_OUT_OF_APP_NOTIFICATION(), true);
        }
        mActivity.startActivity(intent);
    }
}
