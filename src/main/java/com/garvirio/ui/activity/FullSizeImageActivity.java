/*
 * Shows one image, named by the imagepath extra, in a zoomable full-screen view. Picasso loads it,
 * resized with ResizeTransformation, while a progress bar is visible.
 */
package com.garvirio.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.garvirio.R;
import com.garvirio.libclass.TouchImageView;
import com.garvirio.util2.ImageSize;
import com.garvirio.util2.ResizeTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FullSizeImageActivity extends BaseActivity {

    TouchImageView imageView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_size_image);
        progressBar = findViewById(R.id.progressBar);
        imageView = findViewById(R.id.ivImageView);
        String imagePath = getIntent().getStringExtra("imagepath");
        // An empty path skips loading, so the view stays empty and the progress bar is left in its
        // layout state.
        if (!imagePath.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            try {
                RequestCreator requestCreator = Picasso.get().load(imagePath);
                requestCreator.transform(new ResizeTransformation(ImageSize.width, ImageSize.height));
                requestCreator.into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The progress bar is hidden only here, after a successful load.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Sets the TouchImageView's maximum zoom to 2.
        imageView.setMaxZoom(2F);

    }
}
