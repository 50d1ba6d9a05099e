package com.norrevex.genesisapp.calendar.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;

/**
 * The calendar page. The app has no calendar source, so it shows the page's title only.
 */
public class CalendarListFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_title, container, false);
        TextView titleTextView = view.findViewById(R.id.pageTitleTextView);
        titleTextView.setText(ProjectConfigPagesExtKt.getMenuItemByPageIdOrNull(Config.INSTANCE.getProjectConfig(), ConfigKt.getCurrentMenuId()).getTitle());
        titleTextView.setTextColor(Config.INSTANCE.getAppearance().getPrimaryTextColor());
        view.setBackgroundColor(Config.INSTANCE.getAppearance().getBackgroundColor());
        return view;
    }
}
