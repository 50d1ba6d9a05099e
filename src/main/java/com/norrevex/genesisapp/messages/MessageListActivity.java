package com.norrevex.genesisapp.messages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
 * Syncs the messages sent since the last sync into MessagesDatabase and lists them newest first.
 * MESSAGE_ID_ARG opens that message once the sync is done.
 */
public class MessageListActivity extends GenesisBaseActivity {

    public static final String MESSAGE_ID_ARG = "MESSAGE_ID_ARG";

    private final MessageAdapter mAdapter = new MessageAdapter();
    private MessagesDatabase mDatabase;
    private SharedPreferences mPrefs;
    private TextView mNoMessagesTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        setupToolbarWithTitle(getString(R.string.session_messages_title), true);

        mDatabase = MessagesDatabase.Companion.getDatabase(this);
        mPrefs = getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, MODE_PRIVATE);
        mNoMessagesTextView = findViewById(R.id.noMessagesTextView);
        RecyclerView recyclerView = findViewById(R.id.messagesList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        syncMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An opened message is read now, so this may clear the unread flag.
        showMessages();
    }

    private void syncMessages() {
        long since = mPrefs.getLong(MessageConstants.PREF_MESSAGES_LAST_SYNC_TIME,
                mPrefs.getLong(MessageConstants.INTITIAL_MESSAGES_SINCE_TIME, 0));
        Volley.newRequestQueue(this).add(new JsonObjectRequest(NetworkUtils.getServerUrl(this) + "/messages?since=" + since,
                response -> {
                    try {
                        storeMessages(response.getJSONArray("messages"), since);
                    } catch (JSONException e) {
                        Toast.makeText(this, R.string.session_messages_sync_failed, Toast.LENGTH_LONG).show();
                    }
                    syncDone();
                },
                error -> {
                    Toast.makeText(this, R.string.session_messages_sync_failed, Toast.LENGTH_LONG).show();
                    syncDone();
                }));
    }

    private void storeMessages(JSONArray array, long since) throws JSONException {
        List<Message> messages = new ArrayList<>();
        long newest = since;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            messages.add(new Message(o.getString("id"), o.optString("title"), o.optString("body"), o.getLong("date"), true));
            newest = Math.max(newest, o.getLong("date"));
        }
        // New messages set the unread flag that the drawer and the tiled menu badge.
        SharedPreferences.Editor editor = mPrefs.edit().putLong(MessageConstants.PREF_MESSAGES_LAST_SYNC_TIME, newest);
        if (mDatabase.insertNew(messages) > 0) {
            editor.putBoolean(MessageConstants.PREF_MESSAGES_UNREAD, true);
        }
        editor.apply();
    }

    private void syncDone() {
        showMessages();
        String messageId = getIntent().getStringExtra(MESSAGE_ID_ARG);
        if (messageId != null) {
            // Removed so that the message opens only once.
            getIntent().removeExtra(MESSAGE_ID_ARG);
            openMessage(messageId);
        }
    }

    private void showMessages() {
        List<Message> messages = mDatabase.getMessages();
        mAdapter.setMessages(messages);
        mNoMessagesTextView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        mPrefs.edit().putBoolean(MessageConstants.PREF_MESSAGES_UNREAD, mDatabase.hasUnread()).apply();
    }

    private void openMessage(String messageId) {
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra(MessageDetailActivity.MESSAGE_ID, messageId);
        startActivity(intent);
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

        private List<Message> mMessages = new ArrayList<>();

        void setMessages(List<Message> messages) {
            mMessages = messages;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Message message = mMessages.get(position);
            holder.mTitleTextView.setText(message.getTitle());
            // Unread messages show in bold.
            holder.mTitleTextView.setTypeface(null, message.getUnread() ? Typeface.BOLD : Typeface.NORMAL);
            holder.mDateTextView.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(message.getDate())));
            holder.itemView.setOnClickListener(v -> openMessage(message.getId()));
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView mTitleTextView;
            final TextView mDateTextView;

            ViewHolder(View view) {
                super(view);
                mTitleTextView = view.findViewById(R.id.messageTitleTextView);
                mDateTextView = view.findViewById(R.id.messageDateTextView);
            }
        }
    }
}
