/*
 * Loads the message named by the MESSAGE_ID extra from the shared MessagesDatabase, clears its
 * unread flag, and fills the title, date and body views. When no stored row has that id, the
 * activity closes before showing anything. The unread preference is not recomputed here;
 * MessageListActivity recomputes it from the database in onResume.
 */
package com.norrevex.genesisapp.messages

import android.os.Bundle
import android.widget.TextView

import com.norrevex.genesisapp.R
import com.norrevex.genesisapp.messages.db.MessagesDatabase
import com.norrevex.genesisapp.shared.GenesisBaseActivity

import java.text.DateFormat
import java.util.Date

/**
 * Shows one stored message and marks it read.
 */
class MessageDetailActivity : GenesisBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        setupToolbarWithTitle(getString(R.string.nav_messages), true)

        val database = MessagesDatabase.getDatabase(this)
        // orEmpty turns a missing extra into a non-null id, which getMessage's String parameter
        // requires.
        val message = database.getMessage(intent.getStringExtra(MESSAGE_ID).orEmpty())
        if (message == null) {
            finish()
            return
        }
        // The row is marked read before drawing, so hasUnread counts it as read as soon as the
        // list resumes.
        database.markRead(message.id)
        findViewById<TextView>(R.id.messageTitleTextView)?.text = message.title
        // The stored date is epoch milliseconds, shown in the device locale as a medium date with
        // a short time.
        findViewById<TextView>(R.id.messageDateTextView)?.text =
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(message.date))
        findViewById<TextView>(R.id.messageBodyTextView)?.text = message.body
    }

    companion object {
        /** Intent extra key, true when the message list was opened from a notification. */
        val MESSAGE_FROM_OUT_OF_APP_NOTIFICATION = "MESSAGE_FROM_OUT_OF_APP_NOTIFICATION"

        /**
         * Key MessageListActivity puts the id under when it opens a message.
         */
        const val MESSAGE_ID = "MESSAGE_ID"
    }
}
