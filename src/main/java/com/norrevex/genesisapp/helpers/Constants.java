package com.norrevex.genesisapp.helpers;

public class Constants {

    // Intent extra holding the tapped MediaItem.
    public static final String argTappedItem = "ARG_TAPPED_ITEM";

    // Share link of a form: base URL, form id, scheme.
    public static final String FORM_URL = "%s/forms/%s?scheme=%s";

    // Tab names of the Events module.
    public static final String upcomingEventsParam = "Upcoming";
    public static final String myEventsParam = "My Events";
}
