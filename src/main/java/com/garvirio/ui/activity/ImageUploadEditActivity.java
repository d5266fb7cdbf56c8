/*
 * Lets a designer set a description and a price for picked images and upload them one at a time,
 * or edit the description and price of one existing portfolio entry. The isUpload intent extra
 * chooses the mode. In upload mode, pendingItems is built index-aligned with imagePaths. Tapping a
 * thumbnail moves currentIndex and fills the fields, and the text watchers write edits back into
 * the item at currentIndex. The add button checks the description and then starts uploadNext;
 * uploadCallback sends each following item only after the previous one succeeds, and returns all
 * the results once every item is done. In edit mode, updatePortfolio sends the field values and
 * returns them together with the list position.
 */
package com.garvirio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garvirio.R;
import com.garvirio.adapters.SelectableImageAdapter;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.util2.AppUtils;
import com.garvirio.storage.ImageUtils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUploadEditActivity extends BaseActivity {

  /**
   * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
   */
  @Bind(R.id.toolbar)   Toolbar          toolbar;
  @Bind(R.id.etDescription) EditText     etDescription;
  @Bind(R.id.etPrice)       EditText     etPrice;
  @Bind(R.id.ivImage)
  ImageView      ivImage;
  @Bind(R.id.img_back) ImageView imgBack;
  @Bind(R.id.tvAdd)                   TextView      tvAdd;
  @Bind(R.id.frml_add)                FrameLayout   frmlAdd;
  @Bind(R.id.recycler_view)           RecyclerView  recycler_view;
  private   SelectableImageAdapter    imageAdapter;
  String             path;
  DesignerLoginModel designer;
  public static String EXTRA_IMAGES = "extra_images";
  /**
   * Replaced by the intent's image list. Index i here and index i in pendingItems describe the
   * same image.
   */
  private List<String> imagePaths = new ArrayList<>();
  /**
   * Index of the image being edited. Both text watchers write into pendingItems at this index.
   */
  private int currentIndex = 0;
  boolean           isUpload;
  long portfolioId;
  int               position;
  /**
   * Collects the first portfolio entry of each upload response, in upload order.
   */
  JSONArray portfolioArray = new JSONArray();
  List<PortfolioItem> pendingItems = new ArrayList<>();
  /**
   * How many of pendingItems have been uploaded. Uploaded items stay in the list, so its indices
   * keep matching imagePaths, and a failed item is sent again on the next tap.
   */
  private int uploadedCount = 0;
  /**
   * Shows the images in a horizontal strip. A tap selects an image by the path stored in the view
   * tag.
   */
  private void setupImageList() {
    recycler_view.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
    imageAdapter = new SelectableImageAdapter(imagePaths, getApplicationContext());
    imageAdapter.setOnItemClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        path = v.getTag().toString();
        // indexOf returns the first match, so duplicate paths all select the first item.
        currentIndex = imagePaths.indexOf(path);
        // currentIndex is set before these setText calls because they fire the text watchers,
        // which then write the same values back into the newly selected item instead of the
        // previous one.
        etPrice.setText(pendingItems.get(currentIndex).price);
        etDescription.setText(pendingItems.get(currentIndex).description);
        AppUtils.loadImageOrPlaceholder(v.getContext(), ivImage, v.getTag().toString(), new Callback() {
          @Override
          public void onSuccess() {
          }

          @Override
          public void onError(Exception e) {

          }
        });
      }
    });
    recycler_view.setAdapter(imageAdapter);
    // After 100 ms the first thumbnail is clicked to show the first image and its fields; if its
    // view holder does not exist yet, nothing is selected.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (imageAdapter.getItemCount() > 0 && recycler_view.findViewHolderForAdapterPosition(0) != null) {
          recycler_view.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivProfile).performClick();
        }
      }
    }, 100);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upload_portfolio);
    ButterKnife.bind(this);
    // Supplies the designer and category ids sent with each upload.
    designer = (DesignerLoginModel)getIntent().getSerializableExtra("designerowndata");
    path = getIntent().getStringExtra("path");
    ArrayList<String> uris = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
    isUpload = getIntent().getBooleanExtra("isUpload", false);
    if (isUpload) {
      tvAdd.setText(R.string.add);
      if (uris != null && !uris.isEmpty()) {
        imagePaths = uris;
        for (String url : imagePaths) {
          // Each URI is resolved to a file and added in list order, which keeps pendingItems
          // aligned with imagePaths.
          File file = new File(ImageUtils.getPathFromUri(this, Uri.parse(url)));
          pendingItems.add(new PortfolioItem(file, "", ""));
        }
      }
    } else {
      tvAdd.setText(R.string.save);
      // Without the extras, the id and position default to 0.
      portfolioId = getIntent().getLongExtra("id", 0);
      position = getIntent().getIntExtra("position", 0);
      AppUtils.loadImageOrPlaceholder(this, ivImage, path, new Callback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Exception e) {

        }
      });
      String desc = getIntent().getStringExtra("desc");
      if (desc != null) {
        etDescription.setText(desc);
      }
      String price = getIntent().getStringExtra("price");
      if (price != null) {
        etPrice.setText(price);
      }
      // Edit mode keeps only the first URI's file. Both price and description must come in the
      // intent for them to be stored; if either is missing, the item starts blank.
      if (uris != null && !uris.isEmpty()) {
        imagePaths = uris;
        File file = new File(ImageUtils.getPathFromUri(this, Uri.parse(imagePaths.get(0))));
        if(price==null || desc==null) pendingItems.add(new PortfolioItem(file, "", ""));
        else pendingItems.add(new PortfolioItem(file, price, desc));
      }
    }
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    setupImageList();
    imgBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    etDescription.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
      }
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The bounds check skips the write when pendingItems is empty, for example in edit mode
        // with no URIs; the text then lives only in the field.
        if(pendingItems!=null && currentIndex< pendingItems.size())
        pendingItems.get(currentIndex).description = s.toString();
      }
    });
    etPrice.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
      }
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(pendingItems!=null && currentIndex< pendingItems.size())
          pendingItems.get(currentIndex).price = s.toString();
      }
    });

    frmlAdd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        String desc =  etDescription.getText().toString().trim();
        String price =  etPrice.getText().toString().trim();
        if(desc.length() >0) {
          // Only letters, digits, '.', ',', ';', '@' and spaces pass. For example, "Red-dress"
          // fails on '-', an alert is shown, and nothing is sent. An empty description skips the
          // check, and only the text currently shown is checked.
          Pattern patL = Pattern.compile("[^A-Za-z0-9.,;@ ]", Pattern.CASE_INSENSITIVE);
          Matcher matcher = patL.matcher(desc);
          if (matcher.find()) {
         AppUtils.showAlertDialog(ImageUploadEditActivity.this,"",getResources().getString(R.string.special_char_error),false);
            return;
          }
        }
        if (isUpload) {
          uploadNext();
        } else {
          try {

            // Edit mode sends the trimmed field text rather than a pendingItems entry.
            updatePortfolio(portfolioId, price, desc);

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Sends one image with its stored description and price as a multipart request. loopj's
   * RequestParams.put throws FileNotFoundException when the file cannot be read.
   */
  private void uploadPortfolio(PortfolioItem item) throws FileNotFoundException {

    // onStart reads this flag. It is cleared once the last upload succeeds or a response cannot
    // be parsed.
    uploadCallback.retryEnabled = true;

    RequestParams portfolioReq = new RequestParams();
    portfolioReq.put("designer_id", designer.getId());
    portfolioReq.put("category_id", designer.getCategoryId());
    portfolioReq.put("portfolio", item.file);
    portfolioReq.put("portfolio_desc", item.description);
    portfolioReq.put("portfolio_price", item.price);

    WebserviceManager.getInstance().sendRequest(this, portfolioReq, WebserviceManager.ApiRequest.Upload_Portfolio,
        uploadCallback);
  }

  /**
   * Mutable holder for one image. The text watchers update price and description as the user
   * types.
   */
  public class PortfolioItem {

    File file;
    String price;
    String description;

    public PortfolioItem(File file, String price, String description) {
      this.file = file;
      this.price = price;
      this.description = description;
    }
  }

  /**
   * Example: with 3 items and uploadedCount 1, the second item is sent. Once uploadedCount reaches
   * the size, nothing is sent.
   */
  private void uploadNext() {
    PortfolioItem item = uploadedCount < pendingItems.size() ? pendingItems.get(uploadedCount) : null;
    if (item != null) {
      try {
        uploadPortfolio(item);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A single handler serves every upload in the chain, so retryEnabled carries across the
   * requests.
   */
  private ResponseHandler uploadCallback = new ResponseHandler() {

    @Override
    public void showConnectionError(Context context) {

    }

    @Override
    public void onFinish() {
      super.onFinish();
      AppUtils.dismissProgressDialog();
    }

    @Override
    public void onStart() {
      super.onStart();
      // The blocking progress dialog appears only while retryEnabled is set.
      if (retryEnabled) {
        AppUtils.showProgressDialog(ImageUploadEditActivity.this, false);
      }
    }

    @Override
    public void onFailure(String response, WebserviceManager.ApiRequest request) {

    }

    @Override
    public void onSuccess(String response, WebserviceManager.ApiRequest request) {
      if (request == WebserviceManager.ApiRequest.Upload_Portfolio || request == WebserviceManager.ApiRequest.Get_Designer_Own_Portfolio) {
        try {
          JSONObject mainObject = new JSONObject(response);
          if (mainObject.has("status")) {
            String status = mainObject.getString("status");

            if (status.equals("Success")) {
              if (mainObject.has("portfolio")) {
                JSONArray portfolios = mainObject.getJSONArray("portfolio");
                // Only element 0 of each response's portfolio array is kept.
                portfolioArray.put(portfolios.get(0));
                uploadedCount++;
                // With every item uploaded, this response was for the last upload.
                boolean allOver = uploadedCount == pendingItems.size();
                if (allOver) {
                  retryEnabled = false;
                  Intent returnIntent = new Intent();
                  // The final result is the last response with its portfolio array replaced by all
                  // the collected entries; for example, 3 uploads give an array of 3.
                  JSONObject newObj = new JSONObject(response);
                  newObj.put("portfolio", portfolioArray);
                  returnIntent.putExtra("items", newObj.toString());
                  setResult(RESULT_OK, returnIntent);
                  finish();
                } else {
                  // The next upload starts only from a success, so uploads run one after another
                  // and never in parallel.
                  uploadNext();
                }
              }
            } else if (status.equals("Error")) {
            }

          }
        } catch (Exception e) {
          e.printStackTrace();
          retryEnabled = false;
        }

      }

    }
  };

  /**
   * Handles the single edit request. onFinish clears retryEnabled after every call.
   */
  private ResponseHandler updateCallback = new ResponseHandler() {

    @Override
    public void showConnectionError(Context context) {

    }

    @Override
    public void onFinish() {
      super.onFinish();
      AppUtils.dismissProgressDialog();
      retryEnabled = false;
    }

    @Override
    public void onStart() {
      super.onStart();
      if (retryEnabled) {
        AppUtils.showProgressDialog(ImageUploadEditActivity.this, false);
      }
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
            Intent returnIntent = new Intent();
            // The result carries the trimmed field text and the position taken from the intent.
            returnIntent.putExtra("price", etPrice.getText().toString().trim());
            returnIntent.putExtra("desc", etDescription.getText().toString().trim());
            returnIntent.putExtra("position", position);
            setResult(RESULT_OK, returnIntent);
            finish();
          } else if (status.equals("Error")) {
          }

        }
      } catch (Exception e) {
        e.printStackTrace();

      }

    }
  };

  /**
   * Sends the edited description and price for the portfolio id received in the intent.
   */
  private void updatePortfolio(long id, String price, String desc) {

    updateCallback.retryEnabled = true;

    RequestParams portfolioReq = new RequestParams();
    portfolioReq.put("portfolio_id", id);
    portfolioReq.put("portfolio_desc", desc);
    portfolioReq.put("portfolio_price", price);
    WebserviceManager.getInstance().sendRequest(this, portfolioReq, WebserviceManager.ApiRequest.update_portfolio_details,
       updateCallback);
  }
}
