package com.norrevex.genesisapp.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.TestSupport;
import com.norrevex.genesisapp.helpers.KitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.norrevex.genesisapp.services.UserSessionTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    @Test
    public void syncsNewestFirstOpensTappedAndNotifiedMessagesAndClearsUnreadWhenAllRead() throws Exception {
        TestSupport.loadSampleConfig();
        Context app = RuntimeEnvironment.getApplication();
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.messagesList);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(KitUtils.hasUnreadMessages(app));

        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals("Snow closure", ((TextView) rows.getChildAt(0).findViewById(R.id.messageTitleTextView)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        assertEquals("Tonight's small groups meet online.", ((TextView) detail.findViewById(R.id.messageBodyTextView)).getText().toString());

        // A notification's message id opens once the sync (now with nothing new) is done.
        Intent fromNotification = new Intent(app, MessageListActivity.class).putExtra("MESSAGE_ID_ARG", "msg-1")
                .putExtra(MessageDetailActivity.Companion.getMESSAGE_FROM_OUT_OF_APP_NOTIFICATION(), true);
        ActivityController<MessageListActivity> second = Robolectric.buildActivity(MessageListActivity.class, fromNotification).setup();
        waitFor(() -> shadowOf(second.get()).peekNextStartedActivity() != null);
        Intent openFirst = shadowOf(second.get()).getNextStartedActivity();
        assertEquals("msg-1", openFirst.getStringExtra(MessageDetailActivity.MESSAGE_ID));
        assertTrue(KitUtils.hasUnreadMessages(app));

        Robolectric.buildActivity(MessageDetailActivity.class, openFirst).setup();
        second.pause().resume();
        assertFalse(KitUtils.hasUnreadMessages(app));
    }
}
