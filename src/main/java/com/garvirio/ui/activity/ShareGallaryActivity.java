/*
 * Shows a designer's portfolio images in a two-column grid, lets the user pick some, and either
 * returns their medium-size URLs to the caller or saves them into a Share folder on external
 * storage and hands the resulting content URIs to an email intent. The first page request waits
 * for storage write permission. checkStoragePermission or a granted permission result requests
 * page 1, scrolling near the end requests the next page, and pull-to-refresh restarts from page 1.
 * Each server page is kept in portfoliosByPage under the page number the server reports. The flat
 * portfolios list that the adapter shows is rebuilt from that map after each response, and the
 * isFromChat extra decides both which designer id is sent and how the selection is delivered.
 */
package com.garvirio.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.adapters.DesignerPortfolioAdapter;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.model.Designer;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareGallaryActivity extends AppCompatActivity implements View.OnClickListener, ItemCountListener{

    /**
     * Filled only when launched from chat; loadPortfolios then sends it as designer_id in place of
     * the Designer extra's user id.
     */
    String designerId = "";
    /**
     * Read from the isFromChat extra in onCreate; when true, selected images go back to the caller
     * as URLs, at most five, instead of being shared by email.
     */
    boolean fromChat = false;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True while a pull-to-refresh request is in flight; portfolioListener.onFinish clears it and
     * stops the spinner.
     */
    private boolean refreshing = false;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private DesignerPortfolioAdapter adapter;
    private ImageView backButton;
    private TextView shareButton;

    private Designer designer;
    private DesignerLoginModel loginModel;

    /**
     * Paging gate: the scroll listener clears it before requesting the next page so a burst of
     * scroll events sends one request, and onSuccess sets it again only if the returned page was
     * non-empty.
     */
    private boolean hasMorePages = true;
    /**
     * Last page requested; the scroll listener increments it and refresh resets it to 1.
     */
    private int pageNumber = 1;

    /**
     * Handed to the adapter by reference through setPortfolios, so onSuccess changes it in place
     * and then calls adapter.refresh.
     */
    private ArrayList<Designer.Portfolio> portfolios = new ArrayList<>();
    /**
     * Keeps insertion order, so the flattened list follows the order in which pages first arrived,
     * and a page fetched again replaces its entry without moving. Example: pages 1 and 2 are
     * loaded, then a refresh returns page 1, so page 1's list is replaced and page 2 stays after
     * it.
     */
    private LinkedHashMap<Integer, ArrayList<Designer.Portfolio>> portfoliosByPage = new LinkedHashMap<>();

    /**
     * With permissionDeniedCount, tracks denials made without a rationale: the first one sets this
     * flag and later ones clear it, which decides between the settings dialog and the blocked
     * dialog.
     */
    boolean permissionRationaleShown = false;
    int permissionDeniedCount = 0;

    /**
     * Reads the Designer extra before checking permission, because the check may call
     * loadPortfolios at once and that call reads the Designer when not from chat.
     */
    private void initViews() {
        refreshLayout = findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.skyblue_main));
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.txt_share);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DesignerPortfolioAdapter(this, true);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setPortfolios(portfolios);
        this.loginModel = AppUtils.loadObject(this, DesignerLoginModel.class, "app_data");
        designer = (Designer) getIntent().getSerializableExtra("Designer");
        checkStoragePermission();
    }

    /**
     * Non-cancelable dialog whose Change button opens this app's details page in system settings
     * so the permission can be granted there; No falls through to the blocked dialog, which leaves
     * the screen.
     */
    private void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShareGallaryActivity.this);
        builder.create();
        builder.setCancelable(false);
        builder.setTitle("ReEnable Permission");
        builder.setMessage("You denied permison. \n\n For Reenable it Press Change, this will move to setting info page. \n\n Change Permission in Appinfo -> Permission.");
        builder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialog, int which){
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1);
            }
        });
        builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialogInterface, int i){
                showPermissionBlockedDialog();
            }
        });
        builder.show();
    }

    /**
     * Takes the adapter's selection and delivers it. Email mode starts ShareImagesTask. Chat mode
     * returns the medium URLs in an images string-list extra with RESULT_OK and finishes. A null
     * or empty selection only shows a toast.
     */
    private void sendSelectedImages() {
        ArrayList<Designer.Portfolio> portfolios = adapter.getSelectedPortfolios();

        if (portfolios == null || portfolios.size() == 0) {
            AppUtils.showToast(this, "Please select images.");
            return;
        }
        if(fromChat) {
            // Chat delivery caps the selection at five; six or more shows a toast and nothing is
            // sent.
            if(portfolios.size() > 5) {
                AppUtils.showToast(this, "Cannot send more than 5 images");
                return;
            }
        }

        savedImageCount = 0;
        if (!fromChat)
            new ShareImagesTask().execute(portfolios);
        else {
            ArrayList<String> selectedImages = new ArrayList<>();
            for (int i = 0; i < portfolios.size(); i++) {
                selectedImages.add(portfolios.get(i).getPortfolio_medium());
            }
            Intent returnIntent = new Intent();
            returnIntent.putStringArrayListExtra("images", selectedImages);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    private void setListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Top edge of the first attached child, or 0 when there are none; pull-to-refresh
                // is enabled only while that row sits fully at the top and the scroll has no
                // horizontal movement.
                int topRowVerticalPosition = (ShareGallaryActivity.this.recyclerView == null || ShareGallaryActivity.this.recyclerView.getChildCount() == 0) ? 0 : ShareGallaryActivity.this.recyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(dx == 0 && topRowVerticalPosition >= 0);
                // Only downward scrolls can start a page load.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // Fires once the last visible position reaches the item count. Example: 20
                    // items, 6 visible, first visible at 14 gives 6 + 14 = 20 >= 20, so page 2 is
                    // requested.
                    if (hasMorePages && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {
                        hasMorePages = false;
                        pageNumber++;
                        loadPortfolios(pageNumber, false);
                    }
                }
            }
        });
        // Refresh restarts at page 1 and reopens paging; refreshing stays true until the response
        // finishes.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                pageNumber = 1;
                hasMorePages = true;
                loadPortfolios(pageNumber, refreshing);
            }
        });

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (result != null) {
            Bundle b = result.getExtras();
        }
    }

    /**
     * Routes the back arrow to normal back handling and the share label to sendSelectedImages.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.txt_share:
                sendSelectedImages();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_gallary);
        // fromChat and designerId must be set before initViews, since initViews may start the
        // first request, which reads them.
        fromChat = getIntent().getBooleanExtra("isFromChat", false);
        if(fromChat)
            designerId = getIntent().getStringExtra("designerId");
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One handler for every portfolio request: shows a progress dialog on start, parses and merges
     * the page on success, and on finish hides the dialog and stops a running pull-to-refresh. A
     * failure response leaves the current list as it was.
     */
    private ResponseHandler portfolioListener = new ResponseHandler() {
        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
            if (refreshing) {
                refreshing = false;
                refreshLayout.setRefreshing(refreshing);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(ShareGallaryActivity.this, cancelable);
        }

        @Override
        public void onSuccess(String response, WebserviceManager.ApiRequest requestType) {
            try {
                JSONObject object = new JSONObject(response);
                if (requestType == WebserviceManager.ApiRequest.Get_Designer_Portfolio && object.has("status")) {
                    // Uses the page number the server echoes, not the one requested; a response
                    // without it is stored under page 0.
                    int pageNumber = object.has("page_number") ? object.getInt("page_number") : 0;
                    if (object.getString("status").equals("Success")) {
                        if (object.has("portfolio")) {
                            JSONArray portfolioArray = object.getJSONArray("portfolio");
                            // An empty page ends paging; a non-empty one lets the scroll listener
                            // ask for another.
                            hasMorePages = (portfolioArray.length() != 0);
                            ArrayList<Designer.Portfolio> pagePortfolios = new ArrayList<>();
                            for (int i = 0; i < portfolioArray.length(); i++) {
                                JSONObject portfolioObject = portfolioArray.getJSONObject(i);
                                Designer.Portfolio portfolio = new Designer.Portfolio();
                                portfolio.setPortfolio_id(portfolioObject.getLong("portfolio_id"));
                                portfolio.setPortfolio_thumb(portfolioObject.getString("portfolio_thumb"));
                                portfolio.setPortfolio_medium(portfolioObject.getString("portfolio_medium"));
                                portfolio.setPortfolio_full(portfolioObject.getString("portfolio_full"));
                                pagePortfolios.add(portfolio);
                            }
                            // Replacing the page's list keeps a page fetched again, as on refresh,
                            // from doubling its items in the grid.
                            if (portfoliosByPage.containsKey(pageNumber)) {
                                portfoliosByPage.get(pageNumber).clear();
                                portfoliosByPage.put(pageNumber, pagePortfolios);
                            } else {
                                portfoliosByPage.put(pageNumber, pagePortfolios);
                            }
                            // Rebuilds the shown list from every stored page in map order.
                            portfolios.clear();

                            for (Map.Entry<Integer, ArrayList<Designer.Portfolio>> entry : portfoliosByPage.entrySet()) {
                                portfolios.addAll(entry.getValue());
                            }
                        }
                    }
                    // Runs for any response to this request that has a status, Success or not, so
                    // the grid is redrawn from the current list.
                    adapter.refresh();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest requestType) {
        }
    };

    /**
     * Handles the storage request from checkStoragePermission and looks only at the first result.
     * A grant loads page 1. A denial that still offers a rationale shows the blocked dialog;
     * otherwise the denial count picks the settings dialog on the first such denial and the
     * blocked dialog after that.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty results
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logger.d("ShareGallaryActivity", "Permission: " + permissions[0] + "was " + grantResults[0]);
            loadPortfolios(1, false);
        }

        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Logger.d("ShareGallaryActivity", "Permission: " + permissions[0] + "was " + grantResults[0]);
            boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);

            if (!showRationale) {
                // Example: count 0 sets the flag true and count becomes 1; the next denial without
                // rationale sets it false and count becomes 2.
                permissionRationaleShown =  (permissionDeniedCount == 0) ? true : false;
                permissionDeniedCount++;
            }

            if (!showRationale && permissionRationaleShown) {
                //Never ask again selected, or device policy prohibits the app from having that permission.
                //Permission Setting here
                showPermissionSettingsDialog();
            } else if (!showRationale && !permissionRationaleShown) {
                //Permission Blocked here
                showPermissionBlockedDialog();
            } else if (showRationale) {
                showPermissionBlockedDialog();
            }
        }
    }

    /**
     * Checks again whenever the screen returns, for example from the settings page, so a
     * permission granted there loads page 1; with permission already held this also requests page
     * 1 again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        checkStoragePermission();
    }

    /**
     * Non-cancelable dialog whose only button leaves the screen through onBackPressed, since
     * nothing loads without the permission.
     */
    public void showPermissionBlockedDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(ShareGallaryActivity.this);
        alert.create();
        alert.setCancelable(false);
        alert.setTitle("Permission Blocked.");
        alert.setTitle("You can't perform further proccess without granted permission.");

        alert.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        alert.show();
    }

    /**
     * Returns whether WRITE_EXTERNAL_STORAGE is held and, if so, requests page 1 at once; if not,
     * it asks for it with request code 1 and loading happens later in onRequestPermissionsResult.
     * Below API 23 the permission counts as granted at install time.
     */
    public boolean checkStoragePermission() {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Logger.d("ShareGallaryActivity", "Permission is granted");
                loadPortfolios(1, false);
                isGranted = true;
            } else {
                Logger.d("ShareGallaryActivity", "Permission is revoked");
                ActivityCompat.requestPermissions(ShareGallaryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                isGranted = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            isGranted = true;
            loadPortfolios(1, false);
            Logger.d("ShareGallaryActivity","Permission is granted");
        }
        return isGranted;
    }

    /**
     * Builds the portfolio request for the given page with 20 items per page, the designer id from
     * the Designer extra or the chat designerId, and the logged-in designer id or 0 when no login
     * is stored; the reply goes to portfolioListener.
     */
    private void loadPortfolios(int pageNumber, boolean refreshing) {
        RequestParams requestParams = new RequestParams();
        if(!fromChat)
            requestParams.put("designer_id", designer.getUser_id());
        else
            requestParams.put("designer_id", designerId);
        requestParams.put("page_number", pageNumber);
        requestParams.put("portfolio_per_page", 20);
        requestParams.put("device_id", "");
        requestParams.put("login_designer_id", (this.loginModel == null) ? 0L : this.loginModel.getId());

        WebserviceManager.getInstance().sendRequest(this, requestParams, WebserviceManager.ApiRequest.Get_Designer_Portfolio, portfolioListener);
    }

    /**
     * Gets a local copy of each selected image off the main thread under a non-cancelable progress
     * dialog, then opens an email addressed to the designer with the collected URIs and finishes
     * the screen.
     */
    class ShareImagesTask extends AsyncTask<ArrayList<Designer.Portfolio>, String, ArrayList<Uri>> {

        @Override
        protected ArrayList<Uri> doInBackground(ArrayList<Designer.Portfolio>... params) {
            ArrayList<Uri> uris = new ArrayList<>();
            ArrayList<Designer.Portfolio> portfolios = params[0];
            for (int i = 0; i < portfolios.size(); i++) {
                // A failed image adds null, so the list holds one entry per selected portfolio.
                uris.add(getCachedImageUri(portfolios.get(i)));
            }
            return uris;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgressDialog(ShareGallaryActivity.this, false);
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> uris) {
            super.onPostExecute(uris);
            AppUtils.dismissProgressDialog();
            AppUtils.sendEmailWithImages(ShareGallaryActivity.this, designer.getUser_email(), designer.getUser_name(), new ArrayList<Parcelable>(uris));
            finish();
        }
    }

    /**
     * Incremented by the Picasso target each time it writes a bitmap; sendSelectedImages resets it
     * before each share.
     */
    int savedImageCount = 0;
    ArrayList<String> savedImagePaths = new ArrayList<>();

    /**
     * Returns a FileProvider content URI for img_<portfolio id>.jpg in the Share folder, reusing
     * the file when it already exists so each portfolio is downloaded once; otherwise it downloads
     * and decodes the medium image, then writes it there. Any IOException is printed and null is
     * returned. Performs network and file I/O, so it runs on ShareImagesTask's background thread.
     */
    public Uri getCachedImageUri(Designer.Portfolio portfolio) {
        Bitmap bitmap;
        File path, imagFile;
        Uri uri = null;
        try {
            String strDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/Share";
            path = new File(strDirectory);
            if (!path.exists()) {
                path.mkdirs();
            }
            // Naming by portfolio id is what lets a later share find the stored copy.
            imagFile = new File(path, "/img_" + portfolio.getPortfolio_id() + ".jpg");
            if (imagFile.exists()) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imagFile);
            } else {
                URL imageURL = new URL(portfolio.getPortfolio_medium());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = calculateInSampleSize(options, 320, 320);
                bitmap = BitmapFactory.decodeStream(imageURL.openConnection().getInputStream(), null, options);
                // decodeStream returns null for data it cannot decode; throwing here ends the
                // method with null rather than failing later at compress.
                if (bitmap == null)
                    throw new IOException("Cannot decode " + imageURL);

                if (!imagFile.exists())
                    imagFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(imagFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
                uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imagFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }



        return uri;
    }

    /**
     * Picks a power-of-two downscale factor from options.outWidth and outHeight. Example:
     * 2000x1500 with 320x320 requested gives halves 1000 and 750; 1 doubles to 2 (500, 375), then
     * to 4, where 750 / 4 = 187 < 320 stops the loop, so 4 is returned. An image within 320 on
     * both sides returns 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Calculate inSampleSize
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Largest power of two that keeps both halved dimensions at or above the requested size
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth){
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Picasso target that writes a loaded bitmap as a full-quality JPEG into the Share folder on a
     * new thread and records its path in savedImagePaths; the file is named after the load source
     * (memory, disk or network).
     */
    private Target target = new Target() {
        @Override
        public void onPrepareLoad(Drawable paramDrawable) {

        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    savedImageCount++;
                    long count = System.currentTimeMillis();
                    String strDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/Share";
                    File path = new File(strDirectory);
                    if (!path.exists())
                        path.mkdirs();
                    File imagFile = new File(path, "/img_" + from.name() + ".jpg");
                    try {
                        imagFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(imagFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);


                        fos.close();
                        savedImagePaths.add(imagFile.getAbsolutePath());
                        Logger.d("ShareGallaryActivity", "Abs Path => "+imagFile.getAbsolutePath() + "\n"+ savedImageCount + "\n" + from.name());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    @Override
    public void onItemCountChanged(int count) {

    }
}
