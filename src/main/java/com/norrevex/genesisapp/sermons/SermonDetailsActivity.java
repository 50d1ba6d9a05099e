/*
 * Shows one sermon from the launching intent and plays or pauses its media through the shared
 * StreamingState. onCreate fills the toolbar and text views from the MediaItem extra and wires the
 * button, and showPlayState keeps the button label in step with StreamingState. onResume stops
 * StreamingService while this screen is in front, and onPause starts it again only when
 * StreamingState reports a user click.
 */
package com.norrevex.genesisapp.sermons;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.helpers.Constants;
import com.norrevex.genesisapp.models.MediaItem;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;
import com.norrevex.genesisapp.streaming.StreamingService;
import com.norrevex.genesisapp.streaming.StreamingState;

/**
 * Shows the tapped sermon (extra Constants.argTappedItem) with one button that plays or pauses it.
 */
public class SermonDetailsActivity extends GenesisBaseActivity {

    private Button mPlayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sermon_details);

        // The extra has to be present, because the title, date, description and media URL all come
        // from this one parcel.
        MediaItem sermon = getIntent().getParcelableExtra(Constants.argTappedItem);
        setupToolbarWithTitle(sermon.getTitle(), true);
        ((TextView) findViewById(R.id.sermonTitleTextView)).setText(sermon.getTitle());
        ((TextView) findViewById(R.id.sermonDateTextView)).setText(sermon.getDate());
        ((TextView) findViewById(R.id.sermonDescriptionTextView)).setText(sermon.getDescription());

        mPlayButton = findViewById(R.id.sermonPlayButton);
        // The toggle tests only whether anything is playing, not which URL is playing: any playing
        // media is paused, otherwise this sermon's URL starts.
        mPlayButton.setOnClickListener(v -> {
            if (StreamingState.getInstance().isPlaying()) {
                StreamingState.getInstance().pause();
            } else {
                StreamingState.getInstance().play(sermon.getMediaUrl());
            }
            // Relabels right after the toggle, so the button reads Pause while StreamingState
            // reports playing and Play otherwise; the call below sets the first label.
            showPlayState();
        });
        showPlayState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, including the first start before any tap.
        StreamingService.StopStreamService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A sermon the user started keeps playing in the service while this screen is away.
        if (StreamingState.getInstance().isUserClicked()) {
            StreamingService.StartStreamService(this);
        }
    }

    private void showPlayState() {
        mPlayButton.setText(StreamingState.getInstance().isPlaying() ? R.string.discover_pause : R.string.discover_play);
    }
}
