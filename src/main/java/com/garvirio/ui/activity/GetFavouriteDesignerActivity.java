/*
 * Shows a three-column grid of the designers returned by the favourite-designer request, marking
 * each one as a favourite, and opens a designer's profile when a cell is tapped. onCreate wires
 * the views and adapter, loads the saved designer login and then calls setupList, which attaches
 * the scroll and pull-to-refresh listeners and requests page 1. Each page goes through
 * loadDesigners to favouriteCallback, which appends the parsed designers to the shared designers
 * list and asks the adapter to redraw. The page, hasMore and refreshing fields are the state that
 * the scroll listener, the refresh listener and the callback pass between them.
 */
package com.garvirio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvirio.R;
import com.garvirio.adapters.DesignerAdapter;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.DesignerProfileActivity;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.Designer;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.garvirio.storage.AppPreferences;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFavouriteDesignerActivity extends BaseActivity implements ItemCountListener, ItemClickListener {

  private RecyclerView recyclerView;
  private DesignerAdapter designerAdapter;
  private GridLayoutManager layoutManager;
  private SwipeRefreshLayout swipeRefresh;
  private DesignerLoginModel loginModel;
  private ImageView backButton;
  private TextView recordText;

  /**
   * The same list is handed to the adapter in onCreate and is appended to by favouriteCallback;
   * onItemClick reads it by the adapter position it is given.
   */
  private ArrayList<Designer> designers = new ArrayList<Designer>();
  private boolean refreshing = false;

  /**
   * Gates scroll-triggered loading. It is cleared when a page is requested and set again only when
   * a successful response brings at least one designer, so scrolling cannot start a second request
   * while one is pending.
   */
  private boolean hasMore = true;
  /**
   * 1-based page number sent as page_number. It is incremented before each scroll load and reset
   * to 1 on refresh.
   */
  private int page = 1;

  /**
   * Requests one page of 20 designers. The identity fields are chosen in priority order: a stored
   * browser login, then the designer login, then anonymous "browser" with both ids 0.
   */
  private void loadDesigners(int pageNo) {

    RequestParams params = new RequestParams();
    params.put("device_id", DesignerLoginModel.getDeviceID(this));
    params.put("page_number", pageNo);
    params.put("designer_per_page", 20);

    boolean isBrowser = AppPreferences.getInstance(this).getBoolean("is_browser_login");
    BrowserLoginModel browserModel = AppPreferences.getInstance(this).getBrowserLogin();
    // A browser login wins even when loginModel is also set, because this branch is checked first.
    if (isBrowser && browserModel != null){
      params.put("login_designer_id", 0);
      params.put("login_browser_id", browserModel.browserId);
      params.put("userType", "registered_browser");

    } else if (loginModel != null) {
      params.put("login_designer_id", loginModel.getId());
      params.put("login_browser_id", 0);
      params.put("userType", "designer");

    } else {
      params.put("login_designer_id", 0);
      params.put("login_browser_id", 0);
      params.put("userType", "browser");
    }

    // The reply is handled by favouriteCallback, which appends to designers rather than replacing
    // it.
    WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.Get_Favourite_Designer, favouriteCallback);
  }

  private void setupList() {

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (recyclerView != null && recyclerView.getChildCount() != 0) {
          // The first item view
          View childView = recyclerView.getChildAt(0);
          // Top offset of first item
          int position = childView.getTop();
        }

        // Only downward scrolling can trigger the next page.
        if (dy > 0) { // down

          int visibleItemCount = layoutManager.getChildCount();
          int totalItemCount = layoutManager.getItemCount();
          int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

          if (hasMore) {
            // Example: with 9 children laid out, the first visible at position 11 and 20 items in
            // total, 9 + 11 = 20 >= 20, so page 2 is requested.
            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
              // Cleared before the request so that further scroll events during the call do not
              // request the same page again.
              hasMore = false;
              page++;
              loadDesigners(page);
            }
          }
        }
      }
    });

    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshing = true;
        page = 1;
        hasMore = true;
        // Both the list and the adapter's items are emptied before page 1 is fetched, so the
        // refreshed page is not appended to stale rows.
        designers.clear();
        designerAdapter.clearDesigners();
        loadDesigners(page);
      }
    });
    // The first page is requested only after both listeners are attached.
    loadDesigners(page);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.get_favourite_designer);
    backButton = findViewById(R.id.iv_Back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();

      }
    });
    recordText = findViewById(R.id.tv_favourite_design_record);
    swipeRefresh = findViewById(R.id.swiperefresh);
    swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.skyblue_main));
    recyclerView = findViewById(R.id.recycler_view);
    recyclerView.setHasFixedSize(true);
    layoutManager = new GridLayoutManager(this, 3);
    recyclerView.setLayoutManager(layoutManager);
    designerAdapter = new DesignerAdapter(this, this);
    recyclerView.setAdapter(designerAdapter);
    designerAdapter.setCountListener(this);
    designerAdapter.setDesigners(designers);
    // Loaded before setupList, because setupList sends the first request and loadDesigners reads
    // loginModel.
    loginModel = AppUtils.loadObject(this, DesignerLoginModel.class, "app_data");
    setupList();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onItemClick(int position) {
    // The position is used as an index into designers, so it relies on the adapter showing that
    // list in the same order.
    Designer designer = designers.get(position);
    Intent intent = new Intent(this, DesignerProfileActivity.class);
    intent.putExtra("designerIntentClassData", designer);
    startActivity(intent);
    // The designer's new count is zeroed after the profile is started, and only that cell is
    // redrawn.
    designer.setNewCount(0);
    designerAdapter.refreshItem(position);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  /**
   * Shared by every page request, whether it comes from the first load, a scroll or a refresh.
   */
  private ResponseHandler favouriteCallback = new ResponseHandler() {

    @Override
    public void onStart() {
      super.onStart();
      // For a pull-to-refresh, the swipe spinner is hidden and the progress dialog is shown in its
      // place.
      if (refreshing) {
        swipeRefresh.setRefreshing(false);
      }
      AppUtils.showProgressDialog(GetFavouriteDesignerActivity.this);
    }

    @Override
    public void onFailure(String response, WebserviceManager.ApiRequest request) {
    }

    @Override
    public void onSuccess(String response, WebserviceManager.ApiRequest request) {
      try {

        JSONObject mainObject = new JSONObject(response);
        if (mainObject.has("status")) {
          String status = mainObject.getString("status");

          if (status.equals("Success")) {
            // Success logic.
            JSONArray designerArray = mainObject.getJSONArray("designers");
            // An empty page leaves hasMore false, which stops scroll loading until the next
            // refresh.
            hasMore = !(designerArray.length() == 0);
            for (int index = 0; index < designerArray.length(); ++index) {
              JSONObject designerObj = designerArray.getJSONObject(index);
              Designer designer = new Designer();
              // Every designer from this request is flagged as a favourite before its JSON is
              // applied.
              designer.is_Favorite = 1;
              designer.setData(designerObj);
              designers.add(designer);
            }
          } else if (status.equals("Error")) {
          }

          Logger.log("check", "Data size Found "+ designers.size());
          // Runs for any response that has a status, including "Error", so the grid and the item
          // count are redrawn either way.
          designerAdapter.refresh();
        }
      } catch (Exception e) {

        // A response that cannot be parsed still redraws the adapter with whatever the list
        // already holds.
        designerAdapter.refresh();
        e.printStackTrace();
      }
    }

    @Override
    public void onFinish() {
      super.onFinish();
      AppUtils.dismissProgressDialog();
    }
  };

  @Override
  public void onItemCountChanged(int count) {
    // The empty-state text is shown only when the adapter reports zero items.
    recordText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
  }
}
