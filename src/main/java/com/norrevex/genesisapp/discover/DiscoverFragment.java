/*
 * Loads and shows the discover page for the current menu id: a featured sermon from
 * MediaListProvider and event forms from FMSKitServices, listed through
 * MyDiscoverRecyclerViewAdapter. onStart or a swipe calls reloadData, which clears loadedS and
 * loadedE for each configured source and starts that source's request. Every callback sets its
 * flag and calls stopRefreshing, which hands data to the adapter only once both flags are true.
 * Lifecycle callbacks keep StreamingState's refresh and profile flags in step and start
 * StreamingService when the screen is left while the user has started a stream. As the adapter's
 * GenesisOnSelectItemListener, the fragment opens sermon details or form details, or shares an
 * event.
 */
package com.norrevex.genesisapp.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.norrevex.fmskit.activities.FormDetailsActivity;
import com.norrevex.fmskit.models.PreviewForm;
import com.norrevex.fmskit.services.FMSKitServices;
import com.norrevex.fmskit.services.Result;
import com.norrevex.fmskit.utils.Endpoints;
import com.norrevex.fmskit.utils.TType;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.analytics.AnalyticsEvent;
import com.norrevex.genesisapp.analytics.MbaTypes;
import com.norrevex.genesisapp.helpers.AnalyticsUtils;
import com.norrevex.genesisapp.helpers.Constants;
import com.norrevex.genesisapp.helpers.GenesisIdlingResource;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.helpers.Logging;
import com.norrevex.genesisapp.helpers.NavigationUtil;
import com.norrevex.genesisapp.interfaces.GenesisOnSelectItemListener;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.models.Events;
import com.norrevex.genesisapp.models.IMediaObject;
import com.norrevex.genesisapp.models.MediaChannel;
import com.norrevex.genesisapp.models.MediaItem;
import com.norrevex.genesisapp.net.CallState;
import com.norrevex.genesisapp.net.providers.MediaListProvider;
import com.norrevex.genesisapp.sermons.PlayMediaFragment;
import com.norrevex.genesisapp.sermons.SermonDetailsActivity;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;
import com.norrevex.genesisapp.streaming.StreamingService;
import com.norrevex.genesisapp.streaming.StreamingState;
import com.norrevex.genesisapp.widgets.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.menu.Menu;
import mb.android.kits.kmm.shared.config.model.FeaturedType;
import mb.android.kits.kmm.shared.config.pages.ContentType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoverFragment extends PlayMediaFragment implements GenesisOnSelectItemListener {

    private final Config config;
    private final String pageId;
    /**
     * menuItem, discoverEvents and discoverSermons are each null when the page lacks that entry or
     * section; a null section turns its fetch off entirely.
     */
    private final Menu.MenuItem menuItem;
    private final ContentType.DiscoverEvents discoverEvents;
    private final ContentType.DiscoverSermons discoverSermons;
    private MyDiscoverRecyclerViewAdapter mAdapter;
    private List<PreviewForm> mEventsList;
    private MediaItem mFeaturedSermon;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mNoItemsTextView;
    /**
     * loadedE and loadedS are true once the events or sermon load has finished, failed or is not
     * configured; stopRefreshing renders only when both are true.
     */
    private boolean loadedE;
    private boolean loadedS;
    private RecyclerView mRecyclerView;
    /**
     * Records that the scroll listener added bottom padding, so the padding is removed only once
     * after being added.
     */
    private boolean addedPadding = false;

    public static final String SCREEN_NAME = "Discover Module";

    /**
     * The page id is read once here, so this fragment keeps showing that page even if the current
     * menu id changes later.
     */
    public DiscoverFragment () {
        config = Config.INSTANCE;
        pageId = ConfigKt.getCurrentMenuId();
        menuItem = ProjectConfigPagesExtKt.getMenuItemByPageIdOrNull(config.getProjectConfig(), pageId);
        discoverEvents = ProjectConfigPagesExtKt.getDiscoverEventsFromPageIdOrNull(config.getProjectConfig(), pageId);
        discoverSermons = ProjectConfigPagesExtKt.getDiscoverSermonsFromPageIdOrNull(config.getProjectConfig(), pageId);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        mNoItemsTextView = view.findViewById(R.id.noItemsTextView);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // Marks the idling resource busy; stopRefreshing sets it idle again only after both loads
        // have finished.
        if (GenesisIdlingResource.getIdlingResource() != null) {
            GenesisIdlingResource.getIdlingResource().setIdleState(false);
        }

        setupRecyclerView(view);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }



    /**
     * Logs a page view titled with the menu entry, or "Discover" without one. When the host's
     * activityResultCalled is set, it skips one log and clears the flag. Any exception, such as a
     * host that is not a GenesisBaseActivity, is logged and swallowed.
     */
    private void logAnalyticsForScreen() {
        String menuTitle = "Discover";

        try {
            if (!((GenesisBaseActivity) getActivity()).activityResultCalled) {
                if (menuItem != null) {
                    menuTitle = menuItem.getTitle();
                }
                AnalyticsEvent.INSTANCE.logPageView(MbaTypes.EventNames.DISCOVER, menuTitle);
                AnalyticsUtils.trackScreenView(this, SCREEN_NAME);
            } else {
                ((GenesisBaseActivity) getActivity()).activityResultCalled = false;
            }
        } catch (Exception e) {
            Logging.logException(e);
        }
    }

    // region LifeCycle

    @Override
    public void onStart() {
        super.onStart();
        // The guard is needed because onStart can run again, and EventBus throws when a subscriber
        // is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (discoverEvents != null || discoverSermons != null) {
            // An empty or missing event list forces a full reload of both sources.
            if (discoverEvents != null && (mEventsList == null || mEventsList.size() == 0)) {
                reloadData();
                logAnalyticsForScreen();
                return;
            }

            // Existing data is kept and re-rendered unless sermons are configured in Featured mode
            // with no fixed id, which reloads. For example, featured mode with an id set marks
            // both flags loaded, and stopRefreshing redraws the cached list.
            if (discoverSermons == null ||
                    discoverSermons.getFeaturedMode().getFeaturedType().getFeatured() != FeaturedType.Featured.getFeatured() ||
                    discoverSermons.getFeaturedMode().getId() != null) {
                loadedS = true;
                loadedE = true;
                stopRefreshing();
            } else {
                reloadData();
            }
        }
        logAnalyticsForScreen();
    }

    // endregion Lifecycle

    @Override
    public void onResume() {
        super.onResume();
        goBackToMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the user had started a stream, playback is handed to StreamingService when the
        // fragment pauses.
        if(StreamingState.getInstance().isUserClicked()) {
            StreamingService.StartStreamService(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Setting showing-profile here makes the next rendering stopRefreshing skip
        // StopStreamService once and then clear the flag.
        StreamingState.getInstance().setShowingProfile(true);
        if(StreamingState.getInstance().isUserClicked()) {
            StreamingService.StartStreamService(getActivity());
        }
    }

    /**
     * Delivered on the main thread because it touches the adapter; the adapter then re-evaluates
     * whether the live card exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamStatusUpdateEvent(Events.StreamStatusUpdate status) {
        if (StreamingState.getInstance().isStreamingEnabled()) {
            if (mAdapter != null) {
                mAdapter.onLiveStatusChange();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // Setting the refresh flag makes a stream card recycled during this rebind stop the
            // player instead of starting the service (see onViewRecycled).
            StreamingState.getInstance().setRecyclerViewRefreshing(true);
            mAdapter.notifyDataSetChanged();
        }else{
            // When the fragment is hidden outside tiled navigation, a stream the user started
            // moves to the service.
            if(StreamingState.getInstance().isUserClicked() && !StreamingState.getInstance().isTiledNavigation()) {
                StreamingService.StartStreamService(getContext());
            }
        }
    }

    // region Data

    private void fetchFeaturedMedia() {
        if(discoverSermons == null) {
            return;
        }

        // The featured id is captured before the request and stamped on the returned channel.
        String featuredMediaId = discoverSermons.getFeaturedMode().getId();

        MediaListProvider mediaListProvider = new MediaListProvider();
        mediaListProvider.requestData(callState -> {
            // Each callback state is checked independently: Loading shows the spinner, Error marks
            // the sermon load done, and Success stores the result.
            if (callState instanceof CallState.Loading) {
                mSwipeRefreshLayout.setRefreshing(true);
            }

            if (callState instanceof CallState.Error) {
                loadedS = true;
                stopRefreshing();

                if (mListener != null) {
                    mListener.showToastWithMessage(R.string.alert_featured_sermon_download_failure);
                }
            }

            if (callState instanceof CallState.Success) {
                // This call runs while loadedS is still false, so it only clears the streaming
                // refresh flag; the later call renders.
                stopRefreshing();

                CallState.Success<MediaChannel> success = (CallState.Success<MediaChannel>)callState;
                MediaChannel mediaChannel = success.getData();
                mediaChannel.setFeatured(featuredMediaId);
                // The first item becomes the featured sermon. An empty channel leaves any earlier
                // mFeaturedSermon in place, because reloadData does not clear it.
                if (mediaChannel.getItems() != null && mediaChannel.getItems().size() > 0) {
                    mFeaturedSermon = mediaChannel.getItems().get(0);
                }
                loadedS = true;
                stopRefreshing();
            }
            return null;
        });
    }

    private void fetchFeaturedEvents() {
        if(discoverEvents == null) {
            return;
        }

        //listener
        Response.Listener<Result> successListener = result -> {
            // A failed result still sets loadedE, so the page renders with the events list left
            // empty by reloadData.
            if (!result.getSuccess()) {
                mListener.showToastWithMessage(R.string.alert_events_download_failure);
                loadedE = true;
                stopRefreshing();
                return;
            }
            // The data may be null; setEvents turns null into an empty list.
            mEventsList = (List<PreviewForm>) result.getData();
            loadedE = true;
            stopRefreshing();
        };

        // The request uses the environment for this context, the user token and the page's form
        // category id, and is queued on mRequestQueue.
        FMSKitServices.getInstance().getPreviewForms(Endpoints.getEnvironment(getContext()),
                mConfigProvider.getUserToken(),
                10,
                discoverEvents.getFormCategoryId(),
                true,
                true,
                mRequestQueue,
                successListener);
    }

    protected void reloadData() {
        // Both flags start true so that an unconfigured source never blocks rendering; each
        // configured source clears its flag just before its fetch. For example, with only events
        // configured, loadedS stays true and the page renders on the events callback.
        loadedS = true;
        loadedE = true;
        mSwipeRefreshLayout.setRefreshing(true);

        if (GenesisIdlingResource.getIdlingResource() != null) {
            GenesisIdlingResource.getIdlingResource().setIdleState(false);
        }
        StreamingState.getInstance().setRecyclerViewRefreshing(true);
        if(discoverSermons !=null) {
            loadedS = false;
            fetchFeaturedMedia();
        }

        if(discoverEvents !=null) {
            loadedE = false;
            // Resetting the list before the fetch means a failed fetch shows no events from an
            // earlier load.
            mEventsList = new ArrayList<>();
            fetchFeaturedEvents();
        }
    }

    /**
     * Runs after every load attempt but only clears the streaming refresh flag until both loadedS
     * and loadedE are true and the fragment is still attached.
     */
    private void stopRefreshing() {
        // Cleared on every call, including calls that do not go on to render.
        StreamingState.getInstance().setRecyclerViewRefreshing(false);

        // isAdded guards against callbacks arriving after detach, where getString would throw.
        if (loadedS && loadedE && isAdded()) {
            mAdapter.setEvents(mEventsList, "Event");

            if(!isHidden() ) {
                if (!StreamingState.getInstance().isShowingProfile()) {
                    StreamingService.StopStreamService(getActivity());
                }
                StreamingState.getInstance().setShowingProfile(false);
            }

            if(discoverSermons !=null) {
                // The featured type's display name is inserted into the label shown on the
                // featured card.
                Integer featuredSettingName = discoverSermons.getFeaturedMode().getFeaturedType().getFeatured();

                String featuredString = getString(R.string.discover_featured_sermon_type, FeaturedType.Companion.getDisplayName(featuredSettingName));

                mAdapter.setFeaturedSermon(mFeaturedSermon, featuredString);
            }

            mAdapter.notifyDataSetChanged();

            mSwipeRefreshLayout.setRefreshing(false);

            if (GenesisIdlingResource.getIdlingResource() != null) {
                GenesisIdlingResource.getIdlingResource().setIdleState(true);
            }

            // The placeholder appears only when there are no events and no featured sermon.
            if ((mEventsList == null || mEventsList.size() == 0) && mFeaturedSermon == null) {
                mNoItemsTextView.setText(getString(R.string.no_items_placeholder));
                mNoItemsTextView.setVisibility(View.VISIBLE);
            } else {
                mNoItemsTextView.setVisibility(View.GONE);
            }
        }
    }
    // endregion Data

    // region Adapter View

    private void setupRecyclerView(@NonNull View view) {
        mSwipeRefreshLayout.setOnRefreshListener(this::reloadData);

        // The fragment is passed both as the media player provider for play, pause and share
        // buttons and as the item listener.
        mAdapter = new MyDiscoverRecyclerViewAdapter(DiscoverFragment.this, DiscoverFragment.this, view.getContext());

        mRecyclerView = view.findViewById(R.id.discoverRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false at the bottom. While something is playing, 64dp
                // of bottom padding is added; once the list can scroll again, the padding is
                // removed.
                if(!recyclerView.canScrollVertically(1)) {
                    if(StreamingState.getInstance().isPlaying()) {
                        mRecyclerView.setPadding(0, 0, 0, (int) Snackbar.pxFromDp(mRecyclerView.getContext(), 64));
                        addedPadding = true;
                    }
                } else if(recyclerView.canScrollVertically(1) && addedPadding) {
                    mRecyclerView.setPadding(0, 0, 0, 0);
                    addedPadding = false;
                }
            }
        });
    }
    // endregion Adapter View

    // region GenesisOnSelectItemListener

    @Override
    public void onSelectMediaItem(IMediaObject selectedMediaObject) {
        // Any playing media is stopped before the sermon details open.
        StreamingState.getInstance().stopPlayer();

        NavigationUtil.GO_BACK_TO_MENU = false;

        Intent intent = new Intent(getActivity(), SermonDetailsActivity.class);
        // The cast relies on the adapter passing only its MediaItem featured sermon here.
        intent.putExtra(Constants.argTappedItem, (MediaItem)selectedMediaObject);
        startActivity(intent);
    }

    @Override
    public void onSelectItemPressed(PreviewForm formObject) {
        NavigationUtil.GO_BACK_TO_MENU = false;

        startActivityForForm(FormDetailsActivity.class, formObject);
    }

    @Override
    public void onShareItemPressed(PreviewForm formObject) {
        // Locale.US keeps the formatting of the form id and the TType value independent of the
        // device locale.
        String shareUrl = String.format(java.util.Locale.US, Constants.FORM_URL, "https://forms.example", formObject.getId(), TType.ministryOne.getValue());
        mListener.shareMessage(getString(R.string.share_event_format_string, formObject.getName(), shareUrl));
    }


    /**
     * Passes the organisation id (the church id as a string), user credentials and session token,
     * the client id, saved payment details, the form's id and name, the branding scheme, and
     * fromListView set to true.
     */
    protected void startActivityForForm(Class activityClass, PreviewForm tappedForm) {
        Config config = Config.INSTANCE;
        Intent intent = new Intent(getActivity(), activityClass);

        intent.putExtra(com.norrevex.fmskit.utils.Constants.argOrganisationId,
                Long.toString(config.getProjectConfig().getSettings().getApp().getEtChurchId()));
        intent.putExtra(com.norrevex.fmskit.utils.Constants.argUserToken,
                mConfigProvider.getUserToken());
        intent.putExtra(com.norrevex.fmskit.utils.Constants.tokenParam,
                mConfigProvider.getUserSession().etToken);
        intent.putExtra(com.norrevex.fmskit.utils.Constants.argUserId,
                mConfigProvider.getPersonId());
        intent.putExtra(com.norrevex.fmskit.utils.Constants.argUserName,
                mConfigProvider.getUserName());
        intent.putExtra(com.norrevex.fmskit.utils.Constants.argUserPassword,
                mConfigProvider.getUserPassword());
        intent.putExtra(com.norrevex.fmskit.utils.Constants.argFmsClientId,
                config.getProjectConfig().getSettings().getApp().getFmsClientId());
        intent.putExtra(com.norrevex.fmskit.utils.Constants.argSavedPaymentDetails,
                mConfigProvider.getSavedPaymentDetails());
        intent.putExtra(com.norrevex.fmskit.utils.Constants.argFormId, tappedForm.getId());
        intent.putExtra(com.norrevex.fmskit.utils.Constants.argFormName, tappedForm.getName());
        intent.putExtra(com.norrevex.fmskit.utils.Constants.branded, KitUtils.fmsScheme(getContext()));
        intent.putExtra(com.norrevex.fmskit.utils.Constants.fromListView, true);
        startActivity(intent);
    }

    // endregion GenesisOnSelectItemListener
}
