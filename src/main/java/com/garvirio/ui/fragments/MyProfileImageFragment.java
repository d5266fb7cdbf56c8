/*
 * Shows one image with an optional price and description taken from the fragment arguments.
 * onCreate reads the "data", "price" and "desc" arguments, and onCreateView inflates the layout
 * and fills the texts. onResume, which runs after the views exist, then loads the image into
 * imageView and hides the progress bar once the load succeeds.
 */
package com.garvirio.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.garvirio.R;
import com.garvirio.fonts.CFTextViewReg;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.squareup.picasso.Callback;

public class MyProfileImageFragment extends Fragment {


    /**
     * Image URL from the "data" argument, loaded again on every onResume.
     */
    String imageUrl;
    String price;
    String description;
    View rootView;
    ImageView imageView;
    LinearLayout priceLayout;
    CFTextViewReg priceText, descriptionText;
    private ProgressBar progressBar;


    public MyProfileImageFragment() {
        super();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Loaded on every onResume(). The progress bar is hidden only on success, so it stays visible
        // after an error.
        AppUtils.loadImageWithPlaceholder(getActivity(), imageView, imageUrl, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();

        // Arguments must be set before the fragment is created, and each value is cast to String,
        // so a missing bundle or a non-String value throws here. An absent key just gives null.
        imageUrl = (String) bundle.getSerializable("data");
        price = (String) bundle.getSerializable("price");
        description = (String) bundle.getSerializable("desc");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_profile_pager_image_center, container, false);
        imageView = rootView.findViewById(R.id.img_my_profile_pager);
        progressBar = rootView.findViewById(R.id.prg);
        priceLayout = rootView.findViewById(R.id.rlPrice);
        priceText = rootView.findViewById(R.id.tvPrice);
        descriptionText = rootView.findViewById(R.id.tvDescription);

        // A null or empty price hides the whole price row with GONE. An empty description uses
        // INVISIBLE instead, so it still takes up its space.
        if (TextUtils.isEmpty((price))) {
            priceLayout.setVisibility(View.GONE);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            priceText.setText(price);
        }

        if (TextUtils.isEmpty((description))) {
            descriptionText.setVisibility(View.INVISIBLE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        }

        Logger.log("ImageFragment_My", "onCreateView: " + imageUrl);
        return rootView;
    }
}
