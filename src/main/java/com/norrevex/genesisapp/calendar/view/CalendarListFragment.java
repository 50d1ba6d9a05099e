/*
 * Reuses the sermons list layout to show calendar entries. The view is coloured from the app's
 * Appearance, then a GET to url() returns an object whose items array feeds RowsAdapter. Each
 * row's two lines come from row(). Both url() and row() are protected, so a subclass can point at
 * another feed or reshape the lines while keeping the loading and placeholder logic.
 */
package com.norrevex.genesisapp.calendar.view;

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
import com.norrevex.genesisapp.models.Appearance;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.shared.GenesisBaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The church's calendar entries (title, date and time, place), soonest first, from the calendar
 * service. A failed load shows a toast and the placeholder.
 */
public class CalendarListFragment extends GenesisBaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once and passed to the adapter, so the background and every row use the same
        // colours.
        Appearance appearance = Config.INSTANCE.getAppearance();
        View view = inflater.inflate(R.layout.fragment_sermons_list, container, false);
        view.setBackgroundColor(appearance.getBackgroundColor());
        TextView noItemsTextView = view.findViewById(R.id.noItemsTextView);
        RecyclerView recyclerView = view.findViewById(R.id.sermonsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // A new queue is made on each view creation. Volley delivers both callbacks on the main
        // thread, so the views can be touched directly; a null body makes the request a GET.
        Volley.newRequestQueue(view.getContext()).add(new JsonObjectRequest(url(), null, response -> {
            JSONArray items = response.optJSONArray("items");
            recyclerView.setAdapter(new RowsAdapter(items, appearance));
            // The placeholder shows only when items is an empty array.
            noItemsTextView.setVisibility(items.length() == 0 ? View.VISIBLE : View.GONE);
        }, error -> {
            mListener.showToastWithMessage(R.string.list_load_failed);
            // No adapter is set on failure, so the list stays blank beneath the placeholder.
            noItemsTextView.setVisibility(View.VISIBLE);
        }));
        return view;
    }

    /** The calendar of the church, by its etChurchId. */
    protected String url() {
        return NetworkUtils.getServerUrl(requireContext()) + "/calendar/" + Config.INSTANCE.getProjectConfig().getSettings().getApp().getEtChurchId();
    }

    /** A row's two lines. */
    protected String[] row(JSONObject entry) {
        // replace swaps every 'T' in start for a space, such as the one between the date and the
        // time. Missing keys read as empty, so an entry with none gives an empty title and " · ".
        return new String[]{entry.optString("title"), entry.optString("start").replace('T', ' ') + " · " + entry.optString("place")};
    }

    /**
     * Inner, not static, so binding can call the fragment's row() and pick up a subclass's
     * version.
     */
    private class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final JSONArray mItems;
        private final Appearance mAppearance;

        RowsAdapter(JSONArray items, Appearance appearance) {
            mItems = items;
            mAppearance = appearance;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            // ViewHolder is abstract, hence the empty anonymous subclass; simple_list_item_2
            // supplies text1 and text2.
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String[] lines = row(mItems.optJSONObject(position));
            TextView first = holder.itemView.findViewById(android.R.id.text1), second = holder.itemView.findViewById(android.R.id.text2);
            first.setText(lines[0]);
            first.setTextColor(mAppearance.getPrimaryTextColor());
            second.setText(lines[1]);
            second.setTextColor(mAppearance.getSecondaryTextColor());
        }

        @Override
        public int getItemCount() {
            return mItems.length();
        }
    }
}
