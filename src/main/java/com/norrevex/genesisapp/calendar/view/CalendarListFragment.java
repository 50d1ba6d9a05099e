package com.norrevex.genesisapp.calendar.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.models.Appearance;
import com.norrevex.genesisapp.models.Config;

/**
 * The calendar page. The app has no calendar source, so it shows the page's title only.
 */
public class CalendarListFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Appearance appearance = Config.INSTANCE.getAppearance();
        TextView titleTextView = (TextView) inflater.inflate(R.layout.fragment_page_title, container, false);
        titleTextView.setText(Config.INSTANCE.getCurrentMenuItem().getTitle());
        titleTextView.setTextColor(appearance.getPrimaryTextColor());
        titleTextView.setBackgroundColor(appearance.getBackgroundColor());
        return titleTextView;
    }
}
