/*
 * Pulls messages newer than the last sync from the server, stores them in MessagesDatabase and
 * shows the stored list newest first. onCreate starts one sync; onResume shows what is already
 * stored straight away and again after a detail screen closes. Both the success and the failure
 * path end in syncDone, which refreshes the list and then opens the message whose id came in
 * MESSAGE_ID_ARG, if any. The unread flag in the messages preferences is set when new rows arrive
 * and recomputed from the database each time the list is shown.
 */
package com.norrevex.genesisapp.messages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.helpers.NetworkUtils;
import com.norrevex.genesisapp.messages.db.Message;
import com.norrevex.genesisapp.messages.db.MessagesDatabase;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Syncs new messages into MessagesDatabase and lists them; MESSAGE_ID_ARG opens one after the sync.
 */
public class MessageListActivity extends GenesisBaseActivity {

    public static final String MESSAGE_ID_ARG = "MESSAGE_ID_ARG";

    private final MessageAdapter mAdapter = new MessageAdapter();
    private MessagesDatabase mDatabase;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        setupToolbarWithTitle(getString(R.string.nav_messages), true);

        // Same single database instance that MessageDetailActivity uses, so reads and marks see
        // one store.
        mDatabase = MessagesDatabase.Companion.getDatabase(this);
        mPrefs = getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, MODE_PRIVATE);
        RecyclerView recyclerView = findViewById(R.id.messagesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        syncMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An opened message is read now.
        showMessages();
    }

    private void syncMessages() {
        // Falls back to the initial since time, then to 0, so the first sync starts from
        // INITIAL_MESSAGES_SINCE_TIME if it was set.
        long since = mPrefs.getLong(MessageConstants.PREF_MESSAGES_LAST_SYNC_TIME,
                mPrefs.getLong(MessageConstants.INITIAL_MESSAGES_SINCE_TIME, 0));
        // Volley delivers both callbacks on the main thread, so they can touch the adapter and
        // views directly.
        Volley.newRequestQueue(this).add(new JsonObjectRequest(NetworkUtils.getServerUrl(this) + "/messages?since=" + since,
                response -> {
                    try {
                        // A malformed item throws before the editor is built, so nothing is saved
                        // and the last sync time does not move.
                        storeMessages(response.getJSONArray("messages"), since);
                    } catch (JSONException e) {
                        showToastWithMessage(R.string.session_messages_sync_failed);
                    }
                    // Runs whether parsing worked or not, so a MESSAGE_ID_ARG request is still
                    // acted on.
                    syncDone();
                },
                error -> {
                    showToastWithMessage(R.string.session_messages_sync_failed);
                    syncDone();
                }));
    }

    private void storeMessages(JSONArray array, long since) throws JSONException {
        List<Message> messages = new ArrayList<>();
        // Starting at since keeps the time from going backwards: since 1000 with dates 1500 and
        // 1200 stores 1500, and an empty array keeps 1000.
        long newest = since;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            messages.add(new Message(o.getString("id"), o.optString("title"), o.optString("body"), o.getLong("date"), true));
            newest = Math.max(newest, o.getLong("date"));
        }
        SharedPreferences.Editor editor = mPrefs.edit().putLong(MessageConstants.PREF_MESSAGES_LAST_SYNC_TIME, newest);
        // insertNew ignores ids already stored, so a message fetched twice does not raise the
        // unread flag again.
        if (mDatabase.insertNew(messages) > 0) {
            editor.putBoolean(MessageConstants.PREF_MESSAGES_UNREAD, true);
        }
        editor.apply();
    }

    private void syncDone() {
        showMessages();
        // The extra is removed before opening so a later read of this intent does not open the
        // message again.
        String messageId = getIntent().getStringExtra(MESSAGE_ID_ARG);
        if (messageId != null) {
            getIntent().removeExtra(MESSAGE_ID_ARG);
            openMessage(messageId);
        }
    }

    private void showMessages() {
        mAdapter.setMessages(mDatabase.getMessages());
        // Recomputes the flag from the database, clearing it once every stored message has been
        // opened.
        mPrefs.edit().putBoolean(MessageConstants.PREF_MESSAGES_UNREAD, mDatabase.hasUnread()).apply();
    }

    private void openMessage(String messageId) {
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra(MessageDetailActivity.MESSAGE_ID, messageId);
        startActivity(intent);
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Message> mMessages = new ArrayList<>();

        void setMessages(List<Message> messages) {
            // Takes the list as given and redraws all rows.
            mMessages = messages;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass just wraps the
            // row.
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Message message = mMessages.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(message.getTitle());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(message.getDate())));
            // The listener captures this row's message, so a recycled row gets a new listener on
            // each bind.
            holder.itemView.setOnClickListener(v -> openMessage(message.getId()));
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }
}
