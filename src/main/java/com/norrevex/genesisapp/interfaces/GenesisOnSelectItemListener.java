package com.norrevex.genesisapp.interfaces;

import com.norrevex.fmskit.models.PreviewForm;
import com.norrevex.genesisapp.models.IMediaObject;

/**
 * Taps on the Discover list: featured sermon, event row, event share button.
 */
public interface GenesisOnSelectItemListener {

    void onSelectMediaItem(IMediaObject selectedMediaObject);

    void onSelectItemPressed(PreviewForm formObject);

    void onShareItemPressed(PreviewForm formObject);
}
