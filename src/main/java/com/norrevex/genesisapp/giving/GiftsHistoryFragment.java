/*
 * Lists the signed-in user's past gifts in a pull-to-refresh list, with a text view that stands in
 * when the list is empty or the load failed. Every resume and every swipe calls reloadData. That
 * method takes one of two paths: the SCCRM gifts provider when an SCCRM subdomain is configured,
 * or the login service otherwise. Each path stops early when the user is logged out. Both paths
 * hand their results to the UI thread, replace mGiftsHistory and call buildHistoryView, or show an
 * error toast. Only the login-service path keeps its request in mCall, so onDetach can cancel it.
 */
package com.norrevex.genesisapp.giving;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.helpers.AnalyticsUtils;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.login.Gift;
import com.norrevex.genesisapp.services.LoginService;
import com.norrevex.genesisapp.services.handlers.ResponseListHandler;
import com.norrevex.genesisapp.shared.GenesisBaseFragment;

import java.util.ArrayList;
import java.util.List;

import mb.android.kits.sccrm.checkin.net.CallState;
import mb.android.kits.sccrm.giving.net.GiftsProvider;
import mb.android.kits.sccrm.session.entities.Settings;

import okhttp3.Call;

public class GiftsHistoryFragment extends GenesisBaseFragment {

    /**
     * Created in setupRecyclerView from onCreateView, so buildHistoryView needs the view to exist
     * first.
     */
    private MyGiftRecyclerViewAdapter mAdapter;

    /**Gifts of current session.*/
    ArrayList<Gift> mGiftsHistory = new ArrayList<>();

    /**
     * Sent as the screen name each time the fragment becomes visible to the user.
     */
    public String SCREEN_NAME = "Giving History";
    /**Network request call.*/
    Call mCall;

    SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView mRecyclerView;

    private TextView mNoItemsTextView;

    /**Default Constructor.*/
    public GiftsHistoryFragment() {
    }

    public static GiftsHistoryFragment newInstance() {
        return new GiftsHistoryFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible is tracked; becoming hidden logs nothing.
        if (isVisibleToUser)
            AnalyticsUtils.trackScreenView(this, SCREEN_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three views looked up here must exist before reloadData runs, and onResume comes
        // after onCreateView.
        View view = inflater.inflate(R.layout.fragment_gift_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = view.findViewById(R.id.giftsList);
        mNoItemsTextView = view.findViewById(R.id.noItemsTextView);
        setupRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects gifts made while the user was away.
        reloadData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels a request still in flight. Its failure may still be posted while the fragment
        // detaches; giftsRequestFailure drops it then.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    /**Prepares the RecyclerView.*/
    private void setupRecyclerView() {
        // A swipe calls the same reload as a resume.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        mAdapter = new MyGiftRecyclerViewAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**Builds the gift history view based on user's gifts from current session.*/
    final void buildHistoryView() {
        // The adapter is handed the list itself; later loads assign a new list rather than
        // changing this one.
        mAdapter.setGifts(mGiftsHistory);
        // An empty list shows the no-gifts text instead of rows.
        if (mGiftsHistory.size() == 0) {
            mNoItemsTextView.setVisibility(View.VISIBLE);
            mNoItemsTextView.setText(getString(R.string.no_gifts));
        } else {
            mNoItemsTextView.setVisibility(View.GONE);
        }
    }

    /**Reloads the giving history of the logged-in user.*/
    private void reloadData() {

        // The spinner is shown before the login check, and each early return below turns it off
        // again.
        mSwipeRefreshLayout.setRefreshing(true);

        if (sccrmActive()) {
            if (!Settings.Companion.load(getContext()).isLoggedIn()) {
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            // The callback can be called more than once, once for each state: Loading only logs,
            // while Error and Success update the UI.
            new GiftsProvider().requestData(state -> {
                if (state instanceof CallState.Loading)
                    Log.d("GIFTS", "Loading Gifts");
                // An Error redraws the current list, which keeps gifts from the previous load, and
                // then shows a failure toast.
                if (state instanceof CallState.Error && getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        buildHistoryView();
                        mSwipeRefreshLayout.setRefreshing(false);
                        mListener.showToastWithMessage(getString(R.string.failed_to_retrieve_history), Toast.LENGTH_LONG);
                    });
                // Both branches require a live activity, because they post their work through it.
                if (state instanceof CallState.Success && getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        // Copies the provider's list into a fresh ArrayList before it becomes the
                        // shown data.
                        mGiftsHistory = new ArrayList<>(((CallState.Success<List<Gift>>) state).getData());
                        buildHistoryView();
                        mSwipeRefreshLayout.setRefreshing(false);
                    });
                // The provider's callback returns Kotlin Unit, which Java expresses by returning
                // null.
                return null;
            });
        } else {
            if (!mConfigProvider.getUserSession().isLoggedIn()) {
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            // Kept in mCall so onDetach can cancel it; each result handler clears it once it has
            // been handled.
            mCall = LoginService.load(getActivity())
                    .getGivingHistoryForCurrentSession(mConfigProvider.getUserSession(), new ResponseListHandler<Gift>() {

                        @Override
                        public void onSuccess(final List<Gift> objects) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCall = null;
                                        // Copies the response into a fresh list, as on the SCCRM
                                        // path.
                                        mGiftsHistory = new ArrayList<>(objects);
                                        buildHistoryView();
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onRequestFailure(Call call, Exception exception) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        giftsRequestFailure();
                                    }
                                });
                            }
                        }

                        // Shows the server's error message and the placeholder text. Unlike the
                        // SCCRM error, the adapter is not redrawn, so earlier rows stay in the
                        // list.
                        @Override
                        public void onResponseFailure(final String errMessage, Exception exception) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCall = null;
                                        mNoItemsTextView.setVisibility(View.VISIBLE);
                                        mNoItemsTextView.setText(getString(R.string.no_items_placeholder));
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        mListener.showToastWithMessage(errMessage, Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**Handle showing the appropriate views when a gifts request fails.*/
    final void giftsRequestFailure() {
        // Returns without touching any views once the fragment is no longer added.
        if (!isAdded()) return;
        mCall = null;
        mNoItemsTextView.setVisibility(View.VISIBLE);
        mNoItemsTextView.setText(getString(R.string.no_items_placeholder));
        mSwipeRefreshLayout.setRefreshing(false);
        // Shows a fixed resource message, whereas a response failure shows the server's text.
        mListener.showToastWithMessage(R.string.failed_to_retrieve_history);
    }

    /**
     * Same check as in the other modules: SCCRM is used when the subdomain is not null, empty or
     * only whitespace.
     */
    private boolean sccrmActive() { return !KitUtils.isNullOrEmptyOrWhitespace(Config.INSTANCE.getProjectConfig().getSettings().getApp().getSccrmSubdomain()); }

}
