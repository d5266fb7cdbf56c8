// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served here). An ad service is not
// rebuilt: this request carries nothing and is only handed to AdView.loadAd.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
