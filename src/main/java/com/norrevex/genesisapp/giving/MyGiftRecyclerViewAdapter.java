/*
 * setGifts swaps in the whole list and redraws every row. The list starts empty, so no rows show
 * until setGifts is called. Each ViewHolder looks up its three TextViews once, so binding only
 * sets text and formats values.
 */
package com.norrevex.genesisapp.giving;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.models.login.Gift;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One row per gift: date, fund and amount.
 */
public class MyGiftRecyclerViewAdapter extends RecyclerView.Adapter<MyGiftRecyclerViewAdapter.ViewHolder> {

    private List<Gift> mGifts = new ArrayList<>();

    public void setGifts(List<Gift> gifts) {
        // The list is kept as given, not copied, so later changes to it show only after another
        // notify.
        mGifts = gifts;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Gift gift = mGifts.get(position);
        // Keeps what comes before the first 'T'; a date with no 'T' is shown whole.
        holder.mDateTextView.setText(gift.date.split("T")[0]);
        holder.mFundTextView.setText(gift.fund);
        // US currency format, so an amount of 1234 shows as $1,234.00.
        holder.mAmountTextView.setText(NumberFormat.getCurrencyInstance(Locale.US).format(gift.amount));
    }

    @Override
    public int getItemCount() {
        return mGifts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mDateTextView;
        final TextView mFundTextView;
        final TextView mAmountTextView;

        ViewHolder(View view) {
            super(view);
            mDateTextView = view.findViewById(R.id.giftDateTextView);
            mFundTextView = view.findViewById(R.id.giftFundTextView);
            mAmountTextView = view.findViewById(R.id.giftAmountTextView);
        }
    }
}
