package com.norrevex.genesisapp.people;

import com.norrevex.genesisapp.calendar.view.CalendarListFragment;

/**
 * The people page. The app has no directory source, so like the calendar page it shows the page's
 * title only.
 */
public class PeopleTabFragment extends CalendarListFragment {
}
