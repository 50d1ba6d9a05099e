package com.norrevex.genesisapp.people;

import android.net.Uri;

import com.norrevex.genesisapp.calendar.view.CalendarListFragment;
import com.norrevex.genesisapp.helpers.NetworkUtils;
import com.norrevex.genesisapp.models.Config;

import org.json.JSONObject;

/**
 * The church's people (name, and e-mail or phone) for a signed-in member; the call carries the
 * user's session token.
 */
public class PeopleTabFragment extends CalendarListFragment {

    @Override
    protected String url() {
        return NetworkUtils.getServerUrl(requireContext()) + "/people/" + Config.INSTANCE.getProjectConfig().getSettings().getApp().getEtChurchId()
                + "?token=" + Uri.encode(mConfigProvider.getUserSession().sessionToken);
    }

    @Override
    protected String[] row(JSONObject person) {
        return new String[]{person.optString("name"), person.has("email") ? person.optString("email") : person.optString("phone")};
    }
}
