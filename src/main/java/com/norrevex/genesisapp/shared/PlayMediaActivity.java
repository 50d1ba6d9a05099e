package com.norrevex.genesisapp.shared;

/**
 * Host of a fragment that plays media (Discover) opened on its own, e.g. from More.
 */
public class PlayMediaActivity extends GenesisBaseActivity {
}
