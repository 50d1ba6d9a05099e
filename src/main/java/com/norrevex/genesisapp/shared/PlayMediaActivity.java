package com.norrevex.genesisapp.shared;

/**
 * Host of a fragment that plays media (Discover) opened on its own.
 */
public class PlayMediaActivity extends GenesisBaseActivity {
}
