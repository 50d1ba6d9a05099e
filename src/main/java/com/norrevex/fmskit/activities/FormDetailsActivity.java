/*
 * Hosts a single form screen: a toolbar titled with the form's name, whose back arrow finishes the
 * activity, and a FormDetailsFragment built from the launching intent's extras. The activity also
 * acts as that fragment's IUserDetailsProvider and reads the token from the same intent.
 */
package com.norrevex.fmskit.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norrevex.fmskit.R;
import com.norrevex.fmskit.details.FormDetailsFragment;
import com.norrevex.fmskit.interfaces.IUserDetailsProvider;
import com.norrevex.fmskit.utils.Constants;
import com.norrevex.fmskit.utils.TType;

/**
 * Shows the form named by the Constants extras, titled with its name.
 */
public class FormDetailsActivity extends AppCompatActivity implements IUserDetailsProvider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fms_activity_form_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra(Constants.argFormName));
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(view -> finish());

        // A new fragment is built only on first creation, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            // The arguments hide the fragment's own title and show the date, since the toolbar
            // already shows the name.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.formContainer, FormDetailsFragment.newInstance(getIntent().getStringExtra(Constants.argFormId),
                            (TType) getIntent().getSerializableExtra(Constants.branded), false, true,
                            getIntent().getBooleanExtra(Constants.fromListView, false), false))
                    .commit();
        }
    }

    @Override
    public String getUserToken() {
        // The token comes from the intent's extras, so whoever starts this activity must put it
        // there.
        return getIntent().getStringExtra(Constants.argUserToken);
    }
}
