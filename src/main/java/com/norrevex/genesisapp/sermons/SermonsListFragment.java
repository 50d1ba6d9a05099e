/*
 * Lists sermons fetched by MediaListProvider and opens SermonDetailsActivity for the tapped one.
 * onCreateView sets up the RecyclerView with the inner adapter and starts the request. Its
 * callback replaces mSermons on success, shows a toast on error and toggles the empty-list text.
 * The adapter reads mSermons directly, so each change to that list needs a notify call. The
 * parent's goBackToMenu flag is set true on resume and false just before a sermon opens.
 */
package com.norrevex.genesisapp.sermons;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.helpers.Constants;
import com.norrevex.genesisapp.models.MediaChannel;
import com.norrevex.genesisapp.models.MediaItem;
import com.norrevex.genesisapp.net.CallState;
import com.norrevex.genesisapp.net.providers.MediaListProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sermons of the media channel; a tap opens SermonDetailsActivity.
 */
public class SermonsListFragment extends PlayMediaFragment {

    /**
     * The only store of rows, shared by the load callback and the adapter.
     */
    private final List<MediaItem> mSermons = new ArrayList<>();
    private final SermonsAdapter mAdapter = new SermonsAdapter();
    private TextView mNoItemsTextView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sermons_list, container, false);
        mNoItemsTextView = view.findViewById(R.id.noItemsTextView);
        RecyclerView recyclerView = view.findViewById(R.id.sermonsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(mAdapter);

        // The one callback receives each CallState. It tests Success, Error and Loading separately
        // and returns null as the callback's required value.
        new MediaListProvider().requestData(callState -> {
            if (callState instanceof CallState.Success) {
                // Clearing first means a second success replaces the rows instead of adding
                // duplicates.
                mSermons.clear();
                mSermons.addAll(((CallState.Success<MediaChannel>) callState).getData().getItems());
                mAdapter.notifyDataSetChanged();
            }
            // The toast needs the host listener; without one, a failed first load shows only as
            // the empty text.
            if (callState instanceof CallState.Error && mListener != null) {
                mListener.showToastWithMessage(R.string.alert_sermons_download_failure);
            }
            // The placeholder shows once the load is over with nothing to list.
            boolean empty = !(callState instanceof CallState.Loading) && mSermons.isEmpty();
            // Example: an Error with no earlier rows shows the text, while an Error after a
            // successful load keeps the old rows and hides it.
            mNoItemsTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
            return null;
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the list sets the flag back to true, undoing the false set in openSermon.
        goBackToMenu(true);
    }

    private void openSermon(MediaItem sermon) {
        // Cleared before leaving, so the flag stays false while the details screen is open.
        goBackToMenu(false);
        Intent intent = new Intent(getActivity(), SermonDetailsActivity.class);
        intent.putExtra(Constants.argTappedItem, sermon);
        startActivity(intent);
    }

    private class SermonsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            // An anonymous subclass is used because RecyclerView.ViewHolder is abstract; the rows
            // use the platform's two-line layout with ids text1 and text2.
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaItem sermon = mSermons.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(sermon.getTitle());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(sermon.getDate());
            // The listener captures this row's item, so it is set again on every bind as views are
            // recycled.
            holder.itemView.setOnClickListener(v -> openSermon(sermon));
        }

        @Override
        public int getItemCount() {
            return mSermons.size();
        }
    }
}
