// Stand-in for the ad service (not served here): an ad that "loads" at once and shows nothing real.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
