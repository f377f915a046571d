/*
 * Holds app-wide billing, unlock-flag and ad state for the activities. On creation it reads the
 * billing public key, opens the default shared preferences, starts billing setup and seeds
 * adCheckResponse with a disabled AdCheck. It then configures Mobile Ads and, only when the stored
 * ads-free flag is off, creates the ads API and, if the network is up, fetches home ads, picks a
 * random index and preloads the images. Billing setup must succeed before queryPurchases runs. The
 * inventory listener then rewrites all four unlock flags in preferences, and the purchase listener
 * sets the flag for the SKU just bought. The public is* getters combine each stored flag with the
 * buy-all flag.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.LorlaRel.ReverseCameraReverseVideo.Model.AdCheck;
import com.LorlaRel.ReverseCameraReverseVideo.Model.AdItem;
import com.LorlaRel.ReverseCameraReverseVideo.util.NetworkChecker;
import com.LorlaRel.ReverseCameraReverseVideo.api.ApiClientFactory;
import com.LorlaRel.ReverseCameraReverseVideo.api.AdsApi;
import com.LorlaRel.ReverseCameraReverseVideo.billing.BillingHelper;
import com.LorlaRel.ReverseCameraReverseVideo.billing.BillingResult;
import com.LorlaRel.ReverseCameraReverseVideo.billing.BillingManager;
import com.LorlaRel.ReverseCameraReverseVideo.billing.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReverseVideoApp extends Application {

    public static String watermarkSku= "com.lorlarel.reversecamerareversevideo.watermark";
    public static String adsFreeSku= "com.lorlarel.reversecamerareversevideo.adsfree";
    public static String buyAllSku="com.lorlarel.reversecamerareversevideo.buyall";
    public static String framesSku="com.lorlarel.reversecamerareversevideo.frames";
    /**
     * Static so activities can read it; each home-ads response replaces the whole list, and it may
     * be null when the response has no body.
     */
    public static List<AdItem> homeAds;
    BillingHelper billingHelper;
    String publicKey;
    public BillingManager inventory;
    AdsApi adsApi;
    /**
     * Highest valid index into homeAds, set to size minus one; pickRandomAd draws from 0 up to
     * this value inclusive.
     */
    int adCount=0;
    int randomIndex =0;
    /**
     * Becomes true only after startSetup reports success, so later setupBilling calls can query
     * purchases straight away.
     */
    private boolean setupDone;
    /**
     * Receives the inventory after a successful query; onCreate passes null, so nothing is
     * notified then.
     */
    private ItemCallback inventoryCallback;
    /**
     * onCreate seeds this with a disabled AdCheck; fetchAdCheck replaces it with the response
     * body, which can be null.
     */
    public static AdCheck adCheckResponse;

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public void setAdCount(int count) {
        adCount = count;
    }

    // Downloads every home ad image into Glide's cache.
    private class PreloadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // Assumes homeAds is non-null; the task is started only after fetchHomeAds reported a
            // non-empty list.
            for (AdItem item : homeAds){

                FutureTarget<Drawable> futureTarget =
                        Glide.with(ReverseVideoApp.this)
                                .load(Uri.parse(item.getImageUrl()))
                                .apply(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                                .submit();
                try {
                    // get() blocks this background thread until the image is loaded, so images are
                    // fetched one after another.
                    futureTarget.get();
                } catch (ExecutionException e) {
                    // A failed image is only logged, and the loop goes on to the next item.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    ProgressDialog progressDialog;
    /**
     * Glide requires clearDiskCache to run off the main thread, which is why it is wrapped as a
     * Runnable.
     */
    Runnable clearCacheTask = new Runnable() {
        @Override
        public void run() {
            Glide.get(ReverseVideoApp.this).clearDiskCache();
        }
    };
    ItemCallback purchaseCallback;

    /**
     * On failure, dismisses any progress dialog and reports false. On success, each SKU check runs
     * independently and sets the matching preference flag before dismissing the dialog and
     * reporting true. A successful purchase of a SKU other than the four leaves both the dialog
     * and the callback untouched.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {

        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // Ignores results that arrive when no helper exists.
            if (billingHelper == null) return;


            if (result.isFailure()) {
                Log.d("Error purchasing: ", result+"");
                if (progressDialog!=null)
                progressDialog.dismiss();
                if (purchaseCallback!=null)
                    purchaseCallback.onResult(false);
            }
            if (result.isSuccess()) {


                if (purchase.getSku().equals(adsFreeSku)) {
                    Log.d("Thank you for upgrade","");
                    purchased = true;
                    setAdsFree(true);

                    if (progressDialog!=null)
                    progressDialog.dismiss();

                    if (purchaseCallback!=null)
                        purchaseCallback.onResult(true);


                }



                    if (purchase.getSku().equals(watermarkSku)) {
                        Log.d("Thank you for upgrade","");
                        purchased = true;
                        setWatermarkFree(true);

                        if (progressDialog!=null)
                            progressDialog.dismiss();

                        if (purchaseCallback!=null)
                            purchaseCallback.onResult(true);


                    }



                if (purchase.getSku().equals(buyAllSku)) {
                    Log.d("Thank you for upgrade","");
                    purchased = true;
                    setBuyAll(true);

                    if (progressDialog!=null)
                        progressDialog.dismiss();

                    if (purchaseCallback!=null)
                        purchaseCallback.onResult(true);


                }

                if (purchase.getSku().equals(framesSku)) {
                    Log.d("Thank you for upgrade","");
                    purchased = true;
                    setFrames(true);

                    if (progressDialog!=null)
                        progressDialog.dismiss();

                    if (purchaseCallback!=null)
                        purchaseCallback.onResult(true);


                }

            }

        }


    };
    /**
     * Acts only on a successful query. It stores the inventory, passes it to inventoryCallback,
     * then overwrites all four flags from hasPurchase, so a flag stored earlier is cleared if the
     * store no longer lists that purchase. On failure the stored flags keep their previous values.
     */
    BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, BillingManager inventory) {
            Log.d("PAY", "Query inventory finished.");

            if (billingHelper == null) return;


            if (!result.isFailure() && result.isSuccess()) {


                ReverseVideoApp.this.inventory = inventory;
                if (ReverseVideoApp.this.inventory != null) {
                    if (inventoryCallback!=null){
                        inventoryCallback.onResult(ReverseVideoApp.this.inventory);
                    }
                }

                Log.d("Purchase Value",inventory.hasPurchase(adsFreeSku)+"");
                Log.d("Purchase Value",inventory.hasPurchase(watermarkSku)+"");
                Log.d("Purchase Value",inventory.hasPurchase(buyAllSku)+"");
                Log.d("Purchase Value",inventory.hasPurchase(framesSku)+"");

                if (inventory.hasPurchase(adsFreeSku)) {
                    setAdsFree(true);

                } else setAdsFree(false);


                if (inventory.hasPurchase(watermarkSku)) {
                    setWatermarkFree(true);

                } else setWatermarkFree(false);



                if (inventory.hasPurchase(buyAllSku)) {
                    setBuyAll(true);

                } else setBuyAll(false);

                if (inventory.hasPurchase(framesSku)) {
                    setFrames(true);

                } else setFrames(false);


                }



        }



    };


    boolean purchased;

    /**
     * Preference keys "adsfree", "water", "frames" and "buyall" must match the keys used by the
     * setters below.
     */
    private boolean isAdsFreeStored() {
        return prefs.getBoolean("adsfree", false);
    }





    private boolean isWatermarkStored() {
        return prefs.getBoolean("water", false);
    }




    private boolean isFramesStored() {
        return prefs.getBoolean("frames", false);
    }


    private void queryPurchases() {
        // Lists all four SKUs so that inventoryListener can check each of them.
        ArrayList<String> otherSkus = new ArrayList<>();
        otherSkus.add(adsFreeSku);
        otherSkus.add(watermarkSku);
        otherSkus.add(buyAllSku);
        otherSkus.add(framesSku);
        try {
            billingHelper.queryInventoryAsync(true, otherSkus, null, inventoryListener);
        } catch (BillingHelper.BillingException e) {
            e.printStackTrace();
        }
    }


    public void purchase(Activity activity,String sku, ItemCallback u) {
        // Replaces any earlier callback, so only the most recent caller hears the purchase result.
        this.purchaseCallback = u;
        try {
            billingHelper.launchPurchaseFlow(activity,
                    sku, 2001, purchaseListener,"");
        } catch (BillingHelper.BillingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true only when a body came back; a null body or a network failure reports false.
     * Relies on adsApi, which onCreate creates only when the stored ads-free flag is off.
     */
    public void fetchAdCheck(final ItemCallback callback){


        getAdCheckCall().enqueue(new Callback<AdCheck>() {
            @Override
            public void onResponse(Call<AdCheck> call, Response<AdCheck> response) {

                if (getApplicationContext() == null)
                    return;


                adCheckResponse = response.body();
                callback.onResult(adCheckResponse!=null);



            }

            @Override
            public void onFailure(Call<AdCheck> call, Throwable t) {


                callback.onResult(false);

            }
        });



    }






    public void setAdsFree(boolean b)  {
        prefsEditor.putBoolean("adsfree", b);
        // commit writes synchronously, so the flag is stored before the purchase callback fires.
        prefsEditor.commit();
    }


    /**
     * Empties the old list, stores the response body and sets adCount to size minus one. For
     * example, 5 ads give adCount 4, so later picks fall in 0..4. An empty or null body reports
     * false and leaves adCount unchanged.
     */
    public void fetchHomeAds(final ItemCallback callback){


        getHomeAdsCall().enqueue(new Callback<List<AdItem>>() {
            @Override
            public void onResponse(Call<List<AdItem>> call, Response<List<AdItem>> response) {

                if (getApplicationContext() == null)
                    return;


                if (homeAds != null && homeAds.size()>0) {
                    // Emptying in place also empties the list for anyone still holding the old
                    // reference.
                    homeAds.removeAll(homeAds);
                    homeAds.clear();
                }
                homeAds = response.body();
                if (homeAds != null && homeAds.size()>0) {
                    setAdCount(homeAds.size() - 1);
                    callback.onResult(true);
                }else callback.onResult(false);

            }

            @Override
            public void onFailure(Call<List<AdItem>> call, Throwable t) {


                callback.onResult(false);

            }
        });



    }



    public void setWatermarkFree(boolean b)  {
        prefsEditor.putBoolean("water", b);
        prefsEditor.commit();
    }

    public boolean isBuyAllPurchased()  {
        return  prefs.getBoolean("buyall", false);
    }

    public Call<AdCheck> getAdCheckCall() {
        return adsApi.getAdCheck();
    }

    /**
     * Creates the helper at most once. On the first call it runs startSetup, and only a successful
     * setup leads to queryPurchases. Later calls skip setup and query directly. A failed setup is
     * only logged, so the callback is never called.
     */
    public void setupBilling(ItemCallback u) {


        inventoryCallback = u;


        if (billingHelper == null) {
            billingHelper = new BillingHelper(ReverseVideoApp.this, publicKey);
            billingHelper.enableDebugLogging(false);
        }
        if (setupDone) {
            queryPurchases();
        } else billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    Log.d("billing", result + "");
                }

                if (result.isSuccess()) {
                    setupDone = true;
                    queryPurchases();


                }



            }
        });
    }


    public void setBuyAll(boolean b)  {
        prefsEditor.putBoolean("buyall", b);
        prefsEditor.commit();
    }

    public Call<List<AdItem>> getHomeAdsCall() {
        return adsApi.getHomeAds();
    }

    public void setFrames(boolean b)  {
        prefsEditor.putBoolean("frames", b);
        prefsEditor.commit();
    }

    // Picks an index between 0 and adCount, inclusive.
    public void pickRandomAd()
    {
        Random rand = new Random();

        // With adCount 0, either a single ad or never set, nextInt(1) always returns 0.
        int randomNum = rand.nextInt(adCount + 1);
        randomIndex = randomNum;
    }

    public int getRandomIndex() {
        return randomIndex;
    }

    public boolean isAdsFree()  {
        // Buy-all unlocks all three features, so each getter ORs in isBuyAllPurchased.
        return isAdsFreeStored() || isBuyAllPurchased();
    }


    public boolean isFramesUnlocked() {
        return isFramesStored() || isBuyAllPurchased();
    }


    public boolean isWatermarkRemoved() {
        return isWatermarkStored() || isBuyAllPurchased();
    }

    @Override
    public void onCreate() {
        super.onCreate();


        publicKey = getResources().getString(R.string.key);


        // Must be opened before setupBilling, because the billing listeners write through
        // prefsEditor.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        setupBilling(null);

        // Seeded as disabled, so SplashPage shows the plain interstitial unless a fetched check
        // enables the interstitial activity.
        adCheckResponse = new AdCheck(false);



        MobileAds.initialize(this);

        List<String> testDeviceIds = Arrays.asList(getString( R.string.testDeviceId));
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Reads only the ads-free flag stored from earlier runs, not buy-all. The billing query
        // started above is asynchronous and has not updated the flags yet.
        if (!isAdsFreeStored()) {


            adsApi = ApiClientFactory.getClient().create(AdsApi.class);

            if (NetworkChecker.getInstance().isNetworkAvailable(this)) {
                fetchHomeAds(new ItemCallback() {
                    @Override
                    public void onResult(Object isLoaded) {
                        if ((Boolean) isLoaded) {
                            pickRandomAd();
                            new PreloadImagesTask().execute();
                        }
                    }
                });
            }


        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees Glide's memory cache but keeps images already cached on disk.
        Glide.get(this).clearMemory();
    }



}
