/*
 * Shows the gallery's images in a two-column grid for multi-selection and hands the chosen paths
 * back to the calling activity. initViews builds the grid and adapter. checkPermission then either
 * loads the images at once or requests storage access with request code 1, and a grant in
 * onRequestPermissionsResult triggers the load. The share tap validates the selection and finishes
 * with RESULT_OK, returning the paths under ImageUploadEditActivity.EXTRA_IMAGES with the stored
 * designer data. checkPermission runs again on every restart.
 */
package com.garvirio.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvirio.R;
import com.garvirio.adapters.ImagePickerAdapter;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;

import java.util.ArrayList;

/**
 * This activity displays images in a grid so the user can share multiple images from this activity
 */

public class AddPortfolioActivity extends BaseActivity implements View.OnClickListener{

    private GridLayoutManager layoutManager;
    private ImagePickerAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView shareText;
    /**
     * Designer profile loaded from the "app_data" store and passed back with the result under
     * "designerowndata".
     */
    private DesignerLoginModel designerData;

    private void setListeners() {
        backButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }

    private void initViews(){
        backButton = findViewById(R.id.iv_back);
        shareText  = findViewById(R.id.txt_share);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.add_portfolio));
        SwipeRefreshLayout refreshLayout = findViewById(R.id.swiperefresh);
        // Pull-to-refresh is switched off; the grid is filled only through loadImages.
        refreshLayout.setEnabled(false);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImagePickerAdapter(this);
        recyclerView.setAdapter(adapter);
        designerData = AppUtils.loadObject(this, DesignerLoginModel.class,"app_data");
        // Must come after the adapter is set, because a granted permission makes loadImages call
        // adapter.setImages right away.
        checkPermission();
        setListeners();
    }

    private void loadImages(){
        // Reached from both checkPermission and the permission result, so it can run on creation
        // and again on each restart.
        adapter.setImages(AppUtils.getGalleryImageUris(this));
    }

    private void submitImages() {
        ArrayList<String> selectedImages = adapter.getSelectedImages();
        // A null or empty selection shows a toast and keeps the screen open.
        if (selectedImages == null || selectedImages.size() == 0 ) {
            AppUtils.showToast(this,"Please select images.");
            return;
        }

        // Allowed counts are 1 to 5; for example, 6 selected images are rejected with a toast and
        // nothing is returned.
        if(selectedImages.size() > 5) {
            AppUtils.showToast(this,"Cannot send more than 5 images");
            return;
        }

        // submitImages is reached from onClick on the UI thread, where runOnUiThread runs the
        // block immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("isUpload",true);
                intent.putStringArrayListExtra(ImageUploadEditActivity.EXTRA_IMAGES,selectedImages);
                intent.putExtra("designerowndata",designerData);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.txt_share:
                submitImages();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_gallary);
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rechecking on restart picks up a permission change made while the activity was stopped,
        // loading images or asking again.
        checkPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches checkPermission. Only the first result is read because one
        // permission is requested, and a cancelled request arrives with an empty array and is
        // ignored.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    public  boolean checkPermission() {
        // Below API 23 permissions are granted at install, so the images load without asking.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Logger.debug("BaseActivity","Permission is granted");
                loadImages();
                return true;
            } else {
                Logger.debug("BaseActivity","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            loadImages();
            Logger.debug("BaseActivity","Permission is granted");
            return true;
        }
    }
}
