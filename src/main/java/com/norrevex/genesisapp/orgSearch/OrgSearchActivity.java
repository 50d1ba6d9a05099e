package com.norrevex.genesisapp.orgSearch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.analytics.ProjectVersionIdAnalytics;
import com.norrevex.genesisapp.helpers.NavigationUtil;
import com.norrevex.genesisapp.helpers.NetworkUtils;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.navigation.DrawerNavigationActivity;
import com.norrevex.genesisapp.navigation.MenuHelper;
import com.norrevex.genesisapp.services.UserSession;
import com.norrevex.genesisapp.shared.FlavorSpecific;

import java.io.IOException;

import mb.android.kits.analytics.AnalyticsHelper;
import mb.android.kits.kmm.shared.config.ConfigHelper;
import mb.android.kits.kmm.shared.config.ProjectConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Church search, the launcher. With a church already loaded it goes straight on to the
 * navigation; otherwise it loads the project config of the church id typed in.
 */
public class OrgSearchActivity extends AppCompatActivity {

    public static final String LAUNCH_FOR_MESSAGES_ARG = "LAUNCH_FOR_MESSAGES_ARG";

    private static final OkHttpClient sHttpClient = new OkHttpClient();

    private EditText mChurchIdEditText;
    private TextView mMessageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The navigation opens the message list once it is up.
        if (getIntent().getBooleanExtra(LAUNCH_FOR_MESSAGES_ARG, false)) {
            NavigationUtil.setNavigateToMessages(this, true);
        }

        if (ConfigKt.hasSavedProjectConfig()) {
            // An expired giving or SCCRM session gets a new token.
            UserSession.load(this).ensureSessionTokenIsValid();
            openNavigation();
            return;
        }

        setContentView(R.layout.activity_org_search);
        mChurchIdEditText = findViewById(R.id.churchIdEditText);
        mMessageTextView = findViewById(R.id.messageTextView);
        findViewById(R.id.searchButton).setOnClickListener(v -> searchChurch());
    }

    private void searchChurch() {
        String churchId = mChurchIdEditText.getText().toString().trim();
        if (churchId.isEmpty()) {
            mMessageTextView.setText(R.string.org_search_empty);
            return;
        }
        mMessageTextView.setText(R.string.org_search_loading);

        Request request = new Request.Builder()
                .url(NetworkUtils.getServerUrl(this) + "/config/" + Uri.encode(churchId))
                .build();
        sHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> mMessageTextView.setText(getString(R.string.org_search_failed, e.getMessage())));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body().string();
                runOnUiThread(() -> onConfigAnswer(churchId, response.code(), body));
            }
        });
    }

    private void onConfigAnswer(String churchId, int code, String body) {
        if (code == 404) {
            mMessageTextView.setText(getString(R.string.org_search_unknown, churchId));
            return;
        }
        ProjectConfig projectConfig = code == 200 ? new ConfigHelper().getConfig(body) : null;
        if (projectConfig == null) {
            mMessageTextView.setText(R.string.org_search_unreadable);
            return;
        }

        ConfigKt.store(projectConfig);
        // A church whose menu is empty is not kept; the dialog tells the user and the search stays.
        if (!FlavorSpecific.verifyAppConfigState(this, false)) {
            ConfigKt.clearSharedPrefsProjectConfig();
            mMessageTextView.setText("");
            return;
        }
        ProjectVersionIdAnalytics.Companion.save(churchId);
        ConfigKt.setCurrentMenuId(Config.INSTANCE.getSortedMenuWithoutUnknownItems(
                MenuHelper.INSTANCE.shouldShowPeopleModule()).get(0).getPageId());
        openNavigation();
    }

    private void openNavigation() {
        AnalyticsHelper.INSTANCE.setChurchId(
                String.valueOf(Config.INSTANCE.getProjectConfig().getSettings().getApp().getEtChurchId()));

        startActivity(new Intent(this, DrawerNavigationActivity.class));
        finish();
    }
}
