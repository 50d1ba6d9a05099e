package com.norrevex.genesisapp.demo.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started on top of the app to leave it: finishes every screen of the task.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
