/*
 * Opens a purchase dialog over an activity once billing data is ready. show records the activity
 * and application, sets up billing first if the application has no inventory yet, and then calls
 * showDialog. showDialog inflates the layout, hides the buttons for items already owned, and
 * labels the rest with the store title and price. It then shows the dialog on the UI thread and
 * stores it in a field. One shared click listener closes the dialog or starts a purchase for the
 * tapped item's SKU. It reads the app, activity and dialog fields that show and showDialog set, so
 * show must run before any click.
 */
package com.LorlaRel.ReverseCameraReverseVideo.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.LorlaRel.ReverseCameraReverseVideo.ItemCallback;
import com.LorlaRel.ReverseCameraReverseVideo.R;
import com.LorlaRel.ReverseCameraReverseVideo.ReverseVideoApp;
import com.LorlaRel.ReverseCameraReverseVideo.util.NetworkChecker;
import com.LorlaRel.ReverseCameraReverseVideo.billing.BillingManager;
import com.LorlaRel.ReverseCameraReverseVideo.billing.Product;

/**
 * This class describes a popup window, which contains all items available for purchasing.
 */
public class PurchaseDialog {
    /**
     * Lazy singleton with no synchronization. It keeps the activity and app from the most recent
     * show call.
     */
    private static PurchaseDialog instance;
    /**
     * Overwritten on every show call, so a purchase always runs against the activity that opened
     * the dialog most recently.
     */
    private ReverseVideoApp app;
    private Activity activity;
    /**
     * Assigned only when the UI-thread runnable in showDialog runs; the close and purchase
     * handlers dismiss whichever dialog was shown last.
     */
    private AlertDialog dialog;
    private PurchaseDialog() {
    }
    public static PurchaseDialog getInstance() {
        if (instance == null) {
            instance = new PurchaseDialog();
        }
        return instance;
    }

    /**
     * One listener serves the close icon and all four purchase buttons, dispatching on view id;
     * each purchase button maps to exactly one SKU constant of the application.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivClose:
                    dialog.dismiss();
                    break;
                case R.id.btnAdsfree:
                    // The dialog is dismissed as soon as the purchase callback reports, whatever
                    // the boolean says; the cast requires the callback to pass a Boolean.
                    app.purchase(activity, ReverseVideoApp.adsFreeSku, new ItemCallback() {
                        @Override
                        public void onResult(Object result) {
                            dialog.dismiss();
                            boolean purchaseResult = (boolean) result;
                        }
                    });
                    break;
                case R.id.btnFrames:
                    app.purchase(activity, ReverseVideoApp.framesSku, new ItemCallback() {
                        @Override
                        public void onResult(Object result) {
                            dialog.dismiss();
                            boolean purchaseResult = (boolean) result;
                        }
                    });
                    break;
                case R.id.btnWatermark:
                    app.purchase(activity, ReverseVideoApp.watermarkSku, new ItemCallback() {
                        @Override
                        public void onResult(Object result) {
                            dialog.dismiss();
                            boolean purchaseResult = (boolean) result;
                        }
                    });
                    break;
                case R.id.btnBuyall:
                    app.purchase(activity, ReverseVideoApp.buyAllSku, new ItemCallback() {
                        @Override
                        public void onResult(Object result) {
                            dialog.dismiss();
                            boolean purchaseResult = (boolean) result;
                        }
                    });
                    break;
            }
        }
    };

    private void showDialog() {
        // show only calls this once the application's inventory has been created, either directly
        // or from the billing-setup callback.
        BillingManager billingManager = app.inventory;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_purchase,
                null);
        dialogView.findViewById(R.id.ivClose).setOnClickListener(clickListener);
        final Button adsFreeButton = (Button) dialogView.findViewById(R.id.btnAdsfree);
        adsFreeButton.setOnClickListener(clickListener);
        final Button framesButton = (Button) dialogView.findViewById(R.id.btnFrames);
        framesButton.setOnClickListener(clickListener);
        final Button watermarkButton = (Button) dialogView.findViewById(R.id.btnWatermark);
        watermarkButton.setOnClickListener(clickListener);
        final Button buyallButton = (Button) dialogView.findViewById(R.id.btnBuyall);
        buyallButton.setOnClickListener(clickListener);
        // Each button is hidden on its own flag; for example, if only the buy-all purchase is
        // owned, the other three stay visible.
        if (app.isAdsFree()) {
            adsFreeButton.setVisibility(View.GONE);
        }
        if (app.isFramesUnlocked()) {
            framesButton.setVisibility(View.GONE);
        }
        if (app.isWatermarkRemoved()) {
            watermarkButton.setVisibility(View.GONE);
        }
        if (app.isBuyAllPurchased()) {
            buyallButton.setVisibility(View.GONE);
        }
        // Products are looked up for all four SKUs, including those whose buttons were just
        // hidden.
        Product adsFreeItem = billingManager.getProduct(ReverseVideoApp.adsFreeSku);
        Product framesItem = billingManager.getProduct(ReverseVideoApp.framesSku);
        Product watermarkItem = billingManager.getProduct(ReverseVideoApp.watermarkSku);
        Product buyallItem = billingManager.getProduct(ReverseVideoApp.buyAllSku);

        // Each store title is cut at its first '(' and trimmed, so "Frames (Reverse App)" becomes
        // "Frames".
        String adsFreeTitle = adsFreeItem.getTitle().substring(0, adsFreeItem.getTitle().indexOf("(")).trim();
        String framesTitle = framesItem.getTitle().substring(0, framesItem.getTitle().indexOf("(")).trim();
        String watermarkTitle = watermarkItem.getTitle().substring(0, watermarkItem.getTitle().indexOf("(")).trim();
        String buyAllTitle = buyallItem.getTitle().substring(0, buyallItem.getTitle().indexOf("(")).trim();

        // Builds a two-line label such as "Frames<BR><B>$0.99</B>", which Html.fromHtml renders as
        // the name, a line break and the price in bold.
        adsFreeTitle = adsFreeTitle + "<BR>" + "<B>" + adsFreeItem.getPrice() + "</B>";
        framesTitle = framesTitle + "<BR>" + "<B>" + framesItem.getPrice() + "</B>";
        watermarkTitle = watermarkTitle + "<BR>" + "<B>" + watermarkItem.getPrice() + "</B>";
        buyAllTitle = buyAllTitle + "<BR>" + "<B>" + buyallItem.getPrice() + "</B>";

        adsFreeButton.setText(Html.fromHtml(adsFreeTitle));
        framesButton.setText(Html.fromHtml(framesTitle));
        watermarkButton.setText(Html.fromHtml(watermarkTitle));
        buyallButton.setText(Html.fromHtml(buyAllTitle));

        builder.setView(dialogView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
        // runOnUiThread runs the block at once on the UI thread, or posts it from any other
        // thread; until then the dialog field keeps its previous value.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                dialog = builder.show();
            }
        });
    }

    /**
     * A null inventory means billing has not been set up for this application yet.
     */
    public void show(final Activity activity) {
        this.activity = activity;
        app = (ReverseVideoApp) activity.getApplicationContext();
        boolean billingClientReady = app.inventory != null;
        if (!billingClientReady) {
            // The toast is only a warning: billing setup is still attempted, and the dialog
            // appears only when setup calls back, whatever result it passes.
            boolean isNetworkAvailable = NetworkChecker.getInstance().isNetworkAvailable(activity);
            if (!isNetworkAvailable) {
                Toast.makeText(activity, R.string.noNetworkAccess, Toast.LENGTH_SHORT).show();
            }
            app.setupBilling(new ItemCallback() {
                @Override
                public void onResult(Object result) {
                    showDialog();
                }
            });
        } else {
            showDialog();
        }
    }
}
