package com.melvivex.stereoimage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads an interstitial ad and the banner in R.id.adVi for one activity. The context must be an
 * Activity, because it is cast.
 */
public class GAdv {
    private static String TAG = "GAdv";
    final private int AD_WAITING = 5000;


    public InterstitialAd interstitial;
    private boolean startApp = true;
    private Context myActivity;
    public Activity activity ;

    /**
     * The activity's content view must already contain R.id.adVi, since the banner is looked up
     * and loaded here.
     */
    public GAdv(Context context){
        myActivity = context;
        activity = ((Activity)myActivity);

        interstitial = new InterstitialAd(myActivity);
        interstitial.setAdUnitId(myActivity.getString(R.string.banner_inter));
        // Request for Ads
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        final String[] testers = myActivity.getResources().getStringArray(R.array.testersId);
        // Every tester id is added to both the interstitial and the banner request.
        for(int i=0;i<testers.length;i++) adRequestBuilder.addTestDevice(testers[i]);

        final AdRequest adRequest = adRequestBuilder.build();

        //preloading
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            // Reloading on close keeps an ad ready for the next showAD.
            public void onAdClosed() {
                // Reload Ad
                interstitial.loadAd(adRequest);
            }
        });

        // Load ads into Interstitial Ads
        interstitial.loadAd(adRequest);

        // Look up the AdView as a resource and load a request.
        final AdView adView = (AdView)activity.findViewById(R.id.adVi);

        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        for(int i=0;i<testers.length;i++) adRequestBannerBuilder.addTestDevice(testers[i]);
        final AdRequest adRequestBanner = adRequestBannerBuilder.build();
        adView.loadAd(adRequestBanner);

        final Handler adHdl = new Handler();
        final Runnable adRu = new Runnable() {
            public void run() {
                hideLoad();
            }
        };
        adHdl.postDelayed(adRu, AD_WAITING);
    }


    /**
     * Waits displayTime ms, then shows the interstitial only if it has loaded by then. Otherwise
     * it is skipped and not retried.
     */
    public void showAD(int displayTime){
        Handler startAppHdl = new Handler();
        final Runnable startAppRu = new Runnable() {
            public void run() {
                if(interstitial != null && interstitial.isLoaded())interstitial.show();
            }
        };
        startAppHdl.postDelayed(startAppRu, displayTime);
    }

    /**
     * INVISIBLE hides the loading view but keeps its layout space. Nothing happens if the view is
     * absent.
     */
    public void hideLoad(){
        View loading = activity.findViewById(R.id.loading);
        if(loading!=null){
            loading.setVisibility(View.INVISIBLE);
            if(startApp) {
            }
        }
    }
}
