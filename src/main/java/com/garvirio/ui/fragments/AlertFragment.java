/*
 * Shows the user's notifications in a RecyclerView and keeps them in step with the server and with
 * pushed messages. onCreateView runs initViews, setupListeners and initData in that order, because
 * the last two use the views and adapter that the first creates. Paging state lives in page,
 * hasMore and isRefreshing. Scrolling to the end or pulling to refresh calls loadPage, and its
 * response handler appends to messages, resets the flags and refreshes the adapter. Pushes arrive
 * through onMessageAdded only while the fragment is resumed, and onPause copies the list into the
 * database and the manager when the manager holds none for the user.
 */
package com.garvirio.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.garvirio.R;
import com.garvirio.adapters.NotificationAdapter;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ParamKeys;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.messaging.NotificationMessageManager;
import com.garvirio.model.NotificationMessage;
import com.garvirio.util2.AppUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the current user's notifications, fetched from the server 20 per page, with
 * pull-to-refresh and live additions pushed through NotificationMessageManager.
 */
public class AlertFragment extends BaseFragment implements ItemCountListener, NotificationMessageManager.NotificationListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private LinearLayoutManager layoutManager;
    private NotificationAdapter adapter;
    private NotificationMessageManager messageManager;
    /**
     * Rows shown by the adapter, handed over in initViews. Page loads append to it, refresh clears
     * it and pushes insert at index 0.
     */
    private ArrayList<NotificationMessage> messages;
    private DatabaseHelper messageStore;
    /**
     * Gate for loading another page. It is cleared as soon as a scroll load starts, so later
     * scroll events send no duplicate request, and it is set again only by a Success response with
     * a non-empty data array.
     */
    private boolean hasMore;
    /**
     * 1-based page number sent as page_number. It is raised before each scroll load and reset to 1
     * on refresh.
     */
    private int page;
    /**
     * True from a pull-to-refresh until the request finishes or hits a connection error. While it
     * is set, no progress dialog is shown and pushed messages are dropped.
     */
    private boolean isRefreshing;
    private TextView statusText;
    /**
     * Set in initData when no designer is logged in. It picks the user_status written onto each
     * parsed message.
     */
    private boolean isBrowser;

    public AlertFragment() {
        messages = new ArrayList<>();
        hasMore = true;
        page = 1;
        isRefreshing = false;
        isBrowser = false;
    }

    /**
     * Clears the rows and requests the current page, whose results are appended when the response
     * arrives. After onRefresh resets page, this restarts from page 1.
     */
    private void reloadMessages() {
        messages.clear();
        loadPage(page);
    }

    private void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Top edge of the first attached child, or 0 when there is none. Refresh is
                // allowed only with no horizontal movement and that edge at or below the list top:
                // a first child at top -40 disables the gesture, and one at 0 enables it.
                int topRowVerticalPosition = (AlertFragment.this.recyclerView == null || AlertFragment.this.recyclerView.getChildCount() == 0) ? 0 : AlertFragment.this.recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(dx == 0 && topRowVerticalPosition >= 0);

                // avoid initial input

                if (dy > 0) {

                    // load more if last is completely visible

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // Worked case: 5 rows visible from position 15 of 20 gives 5 + 15 >= 20, so
                    // page 2 becomes 3 and is requested. hasMore is cleared first so that
                    // scrolling before the reply can't request the same page twice.
                    if (hasMore && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {
                        hasMore = false;
                        page++;
                        loadPage(page);
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Set before the request so that onStart skips the progress dialog while the swipe
                // spinner is already showing.
                isRefreshing = true;

                page = 1;
                hasMore = true;

                // Emptied and notified at once so that old rows disappear while page 1 is fetched.
                messages.clear();
                adapter.notifyDataSetChanged();

                reloadMessages();
            }
        });
    }

    private void initData() {
        isBrowser = !AppUtils.isDesignerLoggedIn(activity);

        messageStore = DatabaseHelper.getInstance(activity);
        messageManager = NotificationMessageManager.getInstance(activity);
        messages.addAll(messageManager.getMessagesForCurrentUser());
        Collections.sort(messages, new Comparator<NotificationMessage>() {
            @Override
            public int compare(NotificationMessage notificationMessage, NotificationMessage notificationMessage2) {
                if (notificationMessage.getTimeStamp() == notificationMessage2.getTimeStamp()) {
                    return 0;
                } else {
                    if (notificationMessage.getTimeStamp() > notificationMessage2.getTimeStamp()) {
                        return 1;
                    }
                }
                return 0;
            }
        });
        adapter.refresh();
        reloadMessages();

        // Stores a total count of 0 with the manager each time the view is built.
        messageManager.saveTotalCount(0L);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Detached here and set again in onResume(), so pushes reach this fragment only between those two
        // calls.
        messageManager.setListener(null);

        // A copy, so the reversal below doesn't reorder the rows on screen.
        ArrayList<NotificationMessage> msgs = new ArrayList<>();
        msgs.addAll(messages);

        // Persists only when the manager has no messages for this user. Reversing and then
        // prepending one by one keeps the shown order: [m1, m2, m3] reversed is [m3, m2, m1], and
        // adding each of those at index 0 yields [m1, m2, m3].
        if (messageManager.getMessagesForCurrentUser().isEmpty()) {
            synchronized (msgs) {
                Collections.reverse(msgs);
                messageStore.insertNotifications(msgs);
                for (NotificationMessage notificationMessage : msgs) {
                    messageManager.getMessagesForCurrentUser().add(0, notificationMessage);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        messageManager.setListener(AlertFragment.this);
    }

    private void loadPage(int page) {

        RequestParams params = new RequestParams();
        params.put(ParamKeys.TYPE, AppUtils.getUserType(activity));
        params.put(ParamKeys.MessageKeys.MSG_PER_PAGE, 20);
        params.put("page_number", page);

        WebserviceManager.getInstance().sendRequestFromContext(activity, params, WebserviceManager.ApiRequest.Get_Messages, new ResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();

                AppUtils.dismissProgressDialog();

                // Removes the dialog, stops the swipe spinner and clears isRefreshing, so pushes
                // are shown again.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                isRefreshing = false;
            }

            @Override
            public void onStart() {
                super.onStart();

                // A pull-to-refresh already shows its own spinner, so the dialog appears only for
                // loads it didn't start.
                if (!isRefreshing) {
                    AppUtils.showProgressDialog(activity);
                }
            }

            @Override
            public void onSuccess(String response, WebserviceManager.ApiRequest request) {
                try {
                    JSONObject object = new JSONObject(response);

                    // A response without status changes nothing. Any status other than Success
                    // appends nothing, still refreshes the adapter, and leaves hasMore as it was.
                    if (object.has("status")) {
                        ArrayList<NotificationMessage> tmpMessages = new ArrayList<NotificationMessage>();
                        if (object.getString("status").equals("Success")) {
                            JSONArray array = object.getJSONArray("data");
                            // An empty page ends paging: page 3 with 0 items sets hasMore to
                            // false, so further scrolling sends no request.
                            hasMore = array.length() != 0;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                NotificationMessage notificationMessage = new Gson().fromJson(data.toString(), NotificationMessage.class);
                                notificationMessage.user_status = isBrowser ? "browser" : "designer";
                                tmpMessages.add(notificationMessage);
                            }
                        }
                        // Items are collected in tmpMessages and appended only after the whole
                        // array has parsed, so an exception midway adds nothing; it is printed and
                        // swallowed below.
                        messages.addAll(tmpMessages);
                        adapter.refresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response, WebserviceManager.ApiRequest request) {

            }

            @Override
            public void showConnectionError(Context context) {
                super.showConnectionError(context);

                // As in onFinish, the spinner is stopped and the flag cleared so a failed request
                // can't leave the refresh gesture stuck.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                isRefreshing = false;
            }
        });
    }

    @Override
    public void onCountChanged(int count) {
    }

    @Override
    public void onItemCountChanged(int count) {
        // The empty-state text is shown only when the adapter reports zero items.
        statusText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    private void initViews(View view) {
        layoutManager = new LinearLayoutManager(activity);

        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        statusText = view.findViewById(R.id.txt_notification_status);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setNotifications(messages);
        adapter.setCountListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_alert, container, false);

        ButterKnife.bind(this, rootView);
        initViews(rootView);
        setupListeners();
        initData();

        return rootView;
    }

    @Override
    public void onMessageAdded(final NotificationMessage notificationMessage) {
        // The list and view changes are posted to the UI thread. Pushes that arrive during a
        // refresh are dropped, not queued.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRefreshing) {
                    AppUtils.showToast(activity, getString(R.string.new_message_added));
                    messages.add(0, notificationMessage);
                    adapter.notifyItemInserted(0);
                    recyclerView.scrollToPosition(0);
                    // Fewer than 2 items means the list was empty before this insert, and in that
                    // case the adapter is refreshed as well.
                    if (messages.size()<2){
                        adapter.refresh();
                    }

                }
            }
        });
    }
}
