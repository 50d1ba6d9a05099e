/*
 * Lists the stored check-ins, with a badge counting the successful ones. onStart first draws what
 * is stored. When check-in can run, it then checks in the household members not yet done and draws
 * the list again on success; an error shows as a toast. storedCheckins turns a missing record into
 * an empty list, so every reader can loop over it. The "check in more people" button hands over to
 * startCheckIn(true) and closes this screen.
 */
package com.norrevex.genesisapp.sccrm.checkin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.databinding.ActivityCheckInCompleteBinding;
import com.norrevex.genesisapp.sccrm.checkin.status.CheckinState;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import mb.android.kits.sccrm.checkin.CheckedinManager;
import mb.android.kits.sccrm.checkin.net.CallState;
import mb.android.kits.sccrm.session.entities.HouseholdMember;

/**
 * The people checked in so far. Opened while check-in is live, it first checks in the members of
 * the signed-in household who are not checked in yet.
 */
public class CheckInCompleteActivity extends GenesisBaseActivity {
    private ActivityCheckInCompleteBinding binding;
    /**
     * One adapter for the activity's life; setCheckins swaps its list.
     */
    private final CheckedInPeopleAdapter adapter = new CheckedInPeopleAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCheckInCompleteBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.checkedInPeopleList.setLayoutManager(new LinearLayoutManager(this));
        binding.checkedInPeopleList.setAdapter(adapter);
        binding.ministryoneClose.setOnClickListener(view -> finish());
        // startCheckIn runs before finish, so the next screen is launched before this one closes.
        binding.checkInMorePeople.setOnClickListener(view -> {
            startCheckIn(true);
            finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Draws the stored check-ins at once, before any new check-in call returns.
        showCheckins();

        // Stored check-ins are only shown again unless more people were asked for.
        boolean morePeople = getIntent().getBooleanExtra("MORE_PEOPLE", false);
        // For example, a first visit with nothing stored checks people in. A later visit without
        // MORE_PEOPLE, with a stored record, only shows it.
        if (canCheckIn() && (morePeople || CheckedinManager.INSTANCE.getStoredCheckins() == null)) {
            List<String> people = peopleNotCheckedIn();
            // An empty list, e.g. every household member already succeeded, makes no call.
            if (!people.isEmpty()) {
                CheckedinManager.INSTANCE.checkIn(people, state -> {
                    if (state instanceof CallState.Success) {
                        // Draws the list again from the stored check-ins.
                        showCheckins();
                    } else if (state instanceof CallState.Error) {
                        Toast.makeText(this, ((CallState.Error) state).getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // The callback must return Kotlin's Unit value.
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /**
     * Needs both a live check-in and an SCCRM sign-in.
     */
    private boolean canCheckIn() {
        return CheckinState.getInstance().isLive() && sccrmIsLoggedIn();
    }

    // Only while signed in to SCCRM.
    private List<String> peopleNotCheckedIn() {
        // Only successful check-ins count as done, so failed people are tried again. Example:
        // household A, B, C with A stored as success and B as failed gives [B, C].
        List<String> done = new ArrayList<>();
        for (CheckedinManager.Checkin checkin : storedCheckins()) {
            if (checkin.getSuccess()) {
                done.add(checkin.getId());
            }
        }
        List<String> people = new ArrayList<>();
        // sccrmSettings' session supplies the signed-in household.
        for (HouseholdMember member : sccrmSettings.getSession().getHousehold()) {
            if (!done.contains(member.getId())) {
                people.add(member.getId());
            }
        }
        return people;
    }

    private void showCheckins() {
        List<CheckedinManager.Checkin> checkins = storedCheckins();
        int checkedIn = 0;
        for (CheckedinManager.Checkin checkin : checkins) {
            if (checkin.getSuccess()) {
                checkedIn++;
            }
        }
        // Failed check-ins are listed but not counted, e.g. 2 successes and 1 failure show 2.
        binding.badgeNumber.setText(String.valueOf(checkedIn));
        // The plural form follows the same count.
        binding.badgeLabel.setText(getResources().getQuantityString(R.plurals.checkin_badge_label, checkedIn));
        adapter.setCheckins(checkins);
        // Because && short-circuits, peopleNotCheckedIn runs only when canCheckIn holds, which
        // keeps its signed-in precondition.
        binding.checkInMorePeople.setVisibility(canCheckIn() && !peopleNotCheckedIn().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private List<CheckedinManager.Checkin> storedCheckins() {
        CheckedinManager.StoredCheckins stored = CheckedinManager.INSTANCE.getStoredCheckins();
        // A missing record gives a new empty list, so the badge shows 0 and the list is empty.
        return stored == null ? new ArrayList<>() : stored.getCheckins();
    }

    /**
     * Each row is the platform two-line item: the name on top and done or failed below.
     */
    private static class CheckedInPeopleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CheckedinManager.Checkin> mCheckins = new ArrayList<>();

        void setCheckins(List<CheckedinManager.Checkin> checkins) {
            // Keeps the given list itself and redraws every row.
            mCheckins = checkins;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CheckedinManager.Checkin checkin = mCheckins.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(checkin.getName());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(checkin.getSuccess() ? R.string.checkin_person_done : R.string.checkin_person_failed);
        }

        @Override
        public int getItemCount() {
            return mCheckins.size();
        }
    }
}
